/*
 * Builds the Bundle for a QZone share from the inherited fields, or returns as is a Bundle given
 * to the constructor. asMessage chooses a video message first, then a news message when actionUrl
 * is set, and otherwise an image-and-text post. The latter two gather their images into one
 * "imageUrl" string list. An optional list of local paths, set through setImagePathList before
 * asMessage, is appended to that list; the ShareItem copy constructor has no such list to carry
 * over.
 */
package com.dalvomex.social.thirdparty.param;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalvomex.social.exception.MLException;

import java.io.File;
import java.util.ArrayList;

public class QZoneShareItem extends ShareItem<Bundle> {

    /**
     * Prebuilt Bundle from the one-argument constructor, returned by asMessage in place of
     * building one.
     */
    private Bundle message;
    private ArrayList<String> imagePathList;

    public QZoneShareItem(String text, String imagePath, String imageUrl, String description, String videoUrl, String musicUrl, String actionUrl, Bitmap bitmap, boolean isTimeLine) {
        super(text, imagePath, imageUrl, description, videoUrl, musicUrl, actionUrl, bitmap, isTimeLine);
    }

    public QZoneShareItem(Bundle message) {
        this.message = message;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list show up in the next
     * asMessage call. Null or empty means no extra images.
     */
    public void setImagePathList(ArrayList<String> imagePathList) {
        this.imagePathList = imagePathList;
    }

    public QZoneShareItem(ShareItem shareItem) {
        this(shareItem.text, shareItem.imagePath, shareItem.imageUrl, shareItem.description, shareItem.videoUrl, shareItem.musicUrl, shareItem.actionUrl, shareItem.bitmap, shareItem.isTimeLine);
    }

    @Override
    public Bundle asMessage() throws MLException {
        if (message != null)
            return message;
        if (!TextUtils.isEmpty(videoUrl)) {
            return buildVideoMessage();
        } else if (!TextUtils.isEmpty(actionUrl)) {
            return buildNewsMessage();
        } else return buildImageTextMessage();
    }

    private Bundle buildImageTextMessage() {
        Bundle params = new Bundle();
        params.putInt("req_type", 3);
        params.putString("summary", description);
        ArrayList<String> imgs = new ArrayList<>();
        // Images go in this order: the remote URL first (only if it starts with "http"), then
        // imagePath if that file exists, then each existing file from imagePathList. Duplicates
        // are kept, so an imagePath also present in the list appears twice.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http"))
            imgs.add(imageUrl);
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists())
            imgs.add(imagePath);
        if (imagePathList != null && imagePathList.size() > 0) {
            // The loop variable hides the imagePath field inside this loop.
            for (String imagePath : imagePathList) {
                if (new File(imagePath).exists())
                    imgs.add(imagePath);
            }
        }
        params.putStringArrayList("imageUrl", imgs);
        return params;
    }

    private Bundle buildVideoMessage() throws MLException {
        // videoUrl is checked here as a local file path, not as a web address, and a missing file
        // throws.
        if (!new File(videoUrl).exists())
            throw new MLException("视频分享文件错误");
        Bundle params = new Bundle();
        params.putInt("req_type", 4);
        params.putString("summary", description);
        params.putString("videoPath", videoUrl);
        return params;
    }

    private Bundle buildNewsMessage() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // The default title and empty description are written back into the item's fields, so a
        // second call sees them as set.
        if (TextUtils.isEmpty(text))
            text = "分享标题";
        if (description == null)
            description = "";
        params.putString("title", text);
        params.putString("summary", description);
        params.putString("targetUrl", actionUrl);
        ArrayList<String> imgs = new ArrayList<>();
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http"))
            imgs.add(imageUrl);
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists())
            imgs.add(imagePath);
        if (imagePathList != null && imagePathList.size() > 0) {
            for (String imagePath : imagePathList) {
                if (new File(imagePath).exists())
                    imgs.add(imagePath);
            }
        }
        params.putStringArrayList("imageUrl", imgs);
        return params;
    }
}
