/*
 * Converts the share fields into a SendMessageToWX.Req, or returns unchanged a request passed to
 * the constructor. asMessage picks exactly one content kind, in the order video, music, webpage,
 * local image, plain text. Each builder checks its input, fills the title and description (writing
 * the defaults back into the item) and hands the message to wrapRequest. wrapRequest adds a
 * transaction id and chooses the scene from isTimeLine. bmpToByteArray is public and static, so it
 * needs no item.
 */
package com.dalvomex.social.thirdparty.param;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dalvomex.social.exception.MLException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WechatShareItem extends ShareItem<SendMessageToWX.Req> {

    private SendMessageToWX.Req request;

    public WechatShareItem(String text, String imagePath, String imageUrl, String description, String videoUrl, String musicUrl, String actionUrl, Bitmap bitmap, boolean isTimeLine) {
        super(text, imagePath, imageUrl, description, videoUrl, musicUrl, actionUrl, bitmap, isTimeLine);
    }

    public WechatShareItem(SendMessageToWX.Req request) {
        this.request = request;
    }

    public WechatShareItem(ShareItem shareItem) {
        this(shareItem.text, shareItem.imagePath, shareItem.imageUrl, shareItem.description, shareItem.videoUrl, shareItem.musicUrl, shareItem.actionUrl, shareItem.bitmap, shareItem.isTimeLine);
    }

    @Override
    public SendMessageToWX.Req asMessage() throws MLException {
        if (null!=request)
            return request;
        // Because the checks run in order, an item with both videoUrl and imagePath shares only
        // the video, and the image is ignored.
        if (!TextUtils.isEmpty(videoUrl)) {
            //视频
            return buildVideoMessage();
        } else if (!TextUtils.isEmpty(musicUrl)) {
            //音乐
            return buildMusicMessage();
        } else if (!TextUtils.isEmpty(actionUrl)) {
            return buildWebpageMessage();
        } else if (!TextUtils.isEmpty(imagePath)) {
            return buildImageMessage();
        } else {
            return buildTextMessage();
        }
    }

    /**
     * Reached when no URL or path is set. It declares MLException but has no throwing check of its
     * own.
     */
    private SendMessageToWX.Req buildTextMessage() throws MLException {
        if(TextUtils.isEmpty(text))
            text = "文本分享";
        if (description == null)
            description = "";
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = text;
        msg.mediaObject = textObj;
        msg.description = description;
        return wrapRequest(msg);
    }

    private SendMessageToWX.Req buildImageMessage() throws MLException {
        // The path must name an existing file. Only this builder and the webpage one attach a
        // thumbnail, and only when a bitmap is present.
        if (!new File(imagePath).exists())
            throw new MLException("图片分享地址错误！");
        WXImageObject imageObj = new WXImageObject();
        imageObj.imagePath = imagePath;
        WXMediaMessage msg = new WXMediaMessage();
        if (TextUtils.isEmpty(text))
            text = "图片分享";
        if (description == null)
            description = "";
        msg.title = text;
        msg.mediaObject = imageObj;
        msg.description = description;
        // The item's bitmap is the caller's and stays usable after this call.
        if (bitmap != null)
            msg.thumbData = bmpToByteArray(bitmap, false);
        return wrapRequest(msg);
    }

    private SendMessageToWX.Req buildMusicMessage() throws MLException {
        if (!musicUrl.startsWith("http"))
            throw new MLException("音乐地址不合法！");
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;
        WXMediaMessage msg = new WXMediaMessage();
        if (TextUtils.isEmpty(text))
            text = "音乐分享";
        if (description == null)
            description = "";
        msg.mediaObject = music;
        msg.title = text;
        msg.description = description;
        return wrapRequest(msg);
    }

    private SendMessageToWX.Req buildVideoMessage() throws MLException {
        if (!videoUrl.startsWith("http"))
            throw new MLException("视频地址不合法！");
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        WXMediaMessage msg = new WXMediaMessage();
        if (TextUtils.isEmpty(text))
            text = "视频分享";
        if (description == null)
            description = "";
        msg.mediaObject = video;
        msg.title = text;
        msg.description = description;
        return wrapRequest(msg);
    }

    private SendMessageToWX.Req buildWebpageMessage() throws MLException {
        if (!actionUrl.startsWith("http"))
            throw new MLException("地址不合法！");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = actionUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (TextUtils.isEmpty(text))
            text = "链接分享";
        if (description == null)
            description = "";
        msg.title = text;
        msg.description = description;
        // Leaves the item's bitmap usable, as in the image share.
        if (bitmap != null)
            msg.thumbData = bmpToByteArray(bitmap, false);
        return wrapRequest(msg);
    }

    private SendMessageToWX.Req wrapRequest(WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is the current time in milliseconds, so two requests made within the same
        // millisecond get equal ids.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // isTimeLine true selects WXSceneTimeline; false selects WXSceneSession.
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return req;
    }


    /**
     * Encodes the whole bitmap into memory as PNG, which is lossless, so the quality argument of
     * 100 has no effect on the output. With needRecycle true, the source is recycled after
     * compression and the caller must not use it afterwards; this class always passes false.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are taken before closing. A close failure is only printed, and the array is
        // still returned.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
