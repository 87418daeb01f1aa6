/*
 * Assembles a WeiboMultiMessage from the share fields, or returns unchanged one passed to the
 * constructor. asMessage fills up to three parts independently: a text part, an image part, and at
 * most one media part. The media part is chosen as video, then music, then webpage. Missing
 * required inputs raise MLException. Default titles and an empty description are written back into
 * the inherited fields as parts are built.
 */
package com.dalvomex.social.thirdparty.param;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dalvomex.social.exception.MLException;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.io.File;
import java.util.UUID;

public class SinaWeiboShareItem extends ShareItem<WeiboMultiMessage> {

    private WeiboMultiMessage message;

    public SinaWeiboShareItem(String text, String imagePath, String imageUrl, String description, String videoUrl, String musicUrl, String actionUrl, Bitmap bitmap, boolean isTimeLine) {
        super(text, imagePath, imageUrl, description, videoUrl, musicUrl, actionUrl, bitmap, isTimeLine);
    }

    public SinaWeiboShareItem(WeiboMultiMessage message) {
        this.message = message;
    }

    public SinaWeiboShareItem(ShareItem shareItem) {
        this(shareItem.text, shareItem.imagePath, shareItem.imageUrl, shareItem.description, shareItem.videoUrl, shareItem.musicUrl, shareItem.actionUrl, shareItem.bitmap, shareItem.isTimeLine);
    }

    @Override
    public WeiboMultiMessage asMessage() throws MLException {
        if (null != message)
            return message;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The text part appears only when the caller supplied text, because it is added before any
        // default title is filled in.
        if (!TextUtils.isEmpty(text)) {
            TextObject textObject = new TextObject();
            textObject.text = text;
            weiboMessage.textObject = textObject;
        }
        // When both an image part and a media part are built, the image step's default title lands
        // in text first and the media part reuses it. For example, imagePath plus videoUrl and a
        // bitmap, with no text, gives both parts the image default.
        if (!TextUtils.isEmpty(imagePath)) {
            if (!new File(imagePath).exists())
                throw new MLException("图片分享地址错误！");
            if (TextUtils.isEmpty(text))
                text = "分享图片";
            if (description == null)
                description = "";
            ImageObject imageObject = new ImageObject();
            imageObject.title = text;
            imageObject.imagePath = imagePath;
            imageObject.description = description;
            weiboMessage.imageObject = imageObject;
        }
        // Each media kind requires a cover bitmap and throws without one, even after the text and
        // image parts were prepared. By then, text and description may already hold the image
        // defaults.
        if (!TextUtils.isEmpty(videoUrl)) {
            if (bitmap == null)
                throw new MLException("微博分享视频，需要封面图片");
            if (TextUtils.isEmpty(text))
                text = "分享视频";
            if (description == null)
                description = "";
            VideoObject videoObject = new VideoObject();
            // A fresh random identifier is drawn on every call, so two asMessage calls yield media
            // objects with different identify values.
            videoObject.identify = UUID.randomUUID().toString();
            videoObject.title = text;
            videoObject.description = description;
            videoObject.dataUrl = actionUrl;
            videoObject.actionUrl = videoUrl;
            videoObject.duration = 10;
            videoObject.setThumbImage(bitmap);
            weiboMessage.mediaObject = videoObject;
        } else if (!TextUtils.isEmpty(musicUrl)) {
            if (bitmap == null)
                throw new MLException("微博分享音乐，需要封面图片");
            MusicObject musicObject = new MusicObject();
            if (TextUtils.isEmpty(text))
                text = "分享音乐";
            if (description == null)
                description = "";
            musicObject.identify = UUID.randomUUID().toString();
            musicObject.title = text;
            musicObject.description = description;
            musicObject.actionUrl = musicUrl;
            musicObject.setThumbImage(bitmap);
            musicObject.dataUrl = actionUrl;
            musicObject.duration = 10;
            weiboMessage.mediaObject = musicObject;
        } else if (!TextUtils.isEmpty(actionUrl)) {
            if (bitmap == null) {
                throw new MLException("微博分享网页，需要封面图片");
            }
            if (TextUtils.isEmpty(text))
                text = "分享网页";
            if (description == null)
                description = "";
            WebpageObject mediaObject = new WebpageObject();
            mediaObject.identify = UUID.randomUUID().toString();
            mediaObject.title = text;
            mediaObject.description = description;
            mediaObject.setThumbImage(bitmap);
            mediaObject.actionUrl = actionUrl;
            mediaObject.defaultText = "Webpage";
            weiboMessage.mediaObject = mediaObject;
        }
        // With no field set, the message comes back with no parts at all.
        return weiboMessage;
    }
}
