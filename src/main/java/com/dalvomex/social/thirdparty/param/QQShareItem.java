/*
 * Turns the share fields into a Bundle of string and int extras for a QQ share, or returns
 * unchanged a Bundle given to the constructor. asMessage picks one of three private builders based
 * on which fields are set. Each builder puts a "req_type" number and the keys its message kind
 * needs. The music and news builders write a default title and an empty description back into the
 * inherited fields, so the item itself changes after a call.
 */
package com.dalvomex.social.thirdparty.param;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalvomex.social.exception.MLException;

import java.io.File;

public class QQShareItem extends ShareItem<Bundle> {

    /**
     * Prebuilt Bundle from the one-argument constructor. When it is non-null, asMessage returns it
     * and ignores the inherited fields, which that constructor leaves null.
     */
    private Bundle message;

    public QQShareItem(String text, String imagePath, String imageUrl, String description, String videoUrl, String musicUrl, String actionUrl, Bitmap bitmap, boolean isTimeLine) {
        super(text, imagePath, imageUrl, description, videoUrl, musicUrl, actionUrl, bitmap, isTimeLine);
    }

    public QQShareItem(Bundle message) {
        this.message = message;
    }

    public QQShareItem(ShareItem shareItem) {
        this(shareItem.text, shareItem.imagePath, shareItem.imageUrl, shareItem.description, shareItem.videoUrl, shareItem.musicUrl, shareItem.actionUrl, shareItem.bitmap, shareItem.isTimeLine);
    }

    @Override
    public Bundle asMessage() throws MLException {
        if (message != null)
            return message;
        // Music wins whenever musicUrl is set. A bare image message needs a local path with no
        // imageUrl and no text, so text "hi" plus imagePath "/a.png" still falls through to the
        // news message.
        if (!TextUtils.isEmpty(musicUrl))
            return buildMusicMessage();
        else if (!TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(text))
            return buildImageMessage();
        else
            return buildNewsMessage();
    }

    private Bundle buildNewsMessage() {
        if (TextUtils.isEmpty(text))
            text = "文本分享";
        if (description == null)
            description = "";
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", text);
        params.putString("summary", description);
        params.putString("targetUrl", actionUrl);
        // A remote imageUrl takes precedence. A local path is added only when its file exists;
        // otherwise the bundle carries no image key.
        if (!TextUtils.isEmpty(imageUrl))
            params.putString("imageUrl", imageUrl);
        else if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists())
            params.putString("imageLocalUrl", imagePath);
        return params;
    }

    private Bundle buildImageMessage() throws MLException {
        // Unlike the news path, a missing file here raises MLException instead of being left out.
        if (!new File(imagePath).exists())
            throw new MLException("图片分享地址错误！");
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", imagePath);
        params.putInt("req_type", 5);
        return params;
    }

    private Bundle buildMusicMessage() throws MLException {
        if (!musicUrl.startsWith("http"))
            throw new MLException("音乐地址不合法！");
        if (TextUtils.isEmpty(text))
            text = "音乐分享";
        if (description == null)
            description = "";
        Bundle params = new Bundle();
        params.putInt("req_type", 2);
        params.putString("title", text);
        params.putString("summary", description);
        params.putString("targetUrl", actionUrl);
        params.putString("imageUrl", imageUrl);
        params.putString("audio_url", musicUrl);
        return params;
    }
}
