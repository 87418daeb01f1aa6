/*
 * Drives the four share providers under Robolectric. The QQ and QZone providers start the QQ app
 * for a result and are answered through onActivityResult. The WeChat provider sends an intent and
 * hears back when WXEntryActivity is built with a response intent. The Weibo provider checks
 * installation and version, sends an intent, and is answered through onNewIntent. Each test also
 * submits invalid items and checks the error message reported to the shared Outcome.
 */
package com.dalvomex.social.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dalvomex.social.MLHermes;
import com.dalvomex.social.thirdparty.param.ShareItem;
import com.dalvomex.social.thirdparty.platform.Platform;
import com.dalvomex.social.thirdparty.share.QQShareProvider;
import com.dalvomex.social.thirdparty.share.QZoneShareProvider;
import com.dalvomex.social.thirdparty.share.WechatShareProvider;
import com.dalvomex.social.thirdparty.share.WeiboShareProvider;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends Apps {

    Outcome outcome = new Outcome();

    /**
     * Builds an item with text, description and URL, the shape each test uses for its link share.
     */
    static ShareItem link(String text, String url) {
        return ShareItem.newBuilder().text(text).description("about it").actionUrl(url).createShareItem();
    }

    @Test
    public void sharesToQQFriendsAndHearsBack() {
        install("com.tencent.mobileqq", 1);
        QQShareProvider provider = new QQShareProvider(activity, MLHermes.getPlatform(Platform.Type.QQ));
        provider.shareItem(link("hi", "http://example.org"), outcome);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A QQ friend share uses request code 10103 and req_type 1, with the item text as title
        // and actionUrl as targetUrl.
        assertEquals(10103, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("req_type", 0));
        assertEquals("hi", started.intent.getStringExtra("title"));
        assertEquals("http://example.org", started.intent.getStringExtra("targetUrl"));

        // The answer is claimed, and an empty JSON response still counts as success.
        assertTrue(provider.onActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra("qq.response", "{}")));
        assertEquals("success", outcome.what);

        // An ftp audio URL is rejected with an error message.
        provider.shareItem(ShareItem.newBuilder().audioUrl("ftp://song").createShareItem(), outcome);
        assertEquals("音乐地址不合法！", outcome.error.getMessage());
    }

    @Test
    public void sharesToQZoneAsNewsOrPublishedText() {
        install("com.tencent.mobileqq", 1);
        QZoneShareProvider provider = new QZoneShareProvider(activity, MLHermes.getPlatform(Platform.Type.QQ));
        provider.shareItem(link("hi", "http://example.org"), outcome);
        ShadowActivity.IntentForResult news = shadowOf(activity).getNextStartedActivityForResult();
        // QZone uses 10104. An item with a URL goes as req_type 1, while the description-only item
        // below goes as req_type 3 with the description in summary.
        assertEquals(10104, news.requestCode);
        assertEquals(1, news.intent.getIntExtra("req_type", 0));

        provider.shareItem(ShareItem.newBuilder().description("just words").createShareItem(), outcome);
        Intent published = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(3, published.getIntExtra("req_type", 0));
        assertEquals("just words", published.getStringExtra("summary"));

        // The error code and message from the answer reach the listener unchanged.
        provider.onActivityResult(10104, Activity.RESULT_OK,
                new Intent().putExtra("qq.errorCode", 110).putExtra("qq.errorMessage", "denied"));
        assertEquals(110, outcome.error.getCode());
        assertEquals("denied", outcome.error.getMessage());

        // A video path that does not exist fails with an error message.
        provider.shareItem(ShareItem.newBuilder().vdeoUrl("/no/such/video.mp4").createShareItem(), outcome);
        assertEquals("视频分享文件错误", outcome.error.getMessage());
    }

    @Test
    public void sharesToWechatAndHearsBackThroughTheEntryActivity() {
        // Without WeChat installed, the share is reported as cancel, not as an error, and a toast
        // is shown.
        WechatShareProvider missing = new WechatShareProvider(activity, MLHermes.getPlatform(Platform.Type.WECHAT));
        missing.shareItem(link("hi", "http://example.org"), outcome);
        assertEquals("cancel", outcome.what);
        assertEquals("请先安装微信!", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm", 1);
        WechatShareProvider provider = new WechatShareProvider(activity, MLHermes.getPlatform(Platform.Type.WECHAT));
        Bitmap cover = cover();
        provider.shareItem(ShareItem.newBuilder().text("page").description("about it").actionUrl("http://example.org")
                .bitmap(cover).shareTimeLine(true).createShareItem(), outcome);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // shareTimeLine(true) selects the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra("wx.req.scene", -1));
        assertEquals("page", sent.getStringExtra("wx.req.title"));
        assertEquals("about it", sent.getStringExtra("wx.req.description"));
        assertEquals("http://example.org", sent.getStringExtra("wx.req.webpageUrl"));
        // The cover becomes non-empty thumbnail bytes, and the caller's bitmap is not recycled, so
        // it stays usable after the share.
        assertTrue(sent.getByteArrayExtra("wx.req.thumbData").length > 0);
        assertFalse(cover.isRecycled());

        Intent answer = new Intent().putExtra("wx.resp.type", "message").putExtra("wx.resp.errCode", 0);
        // Building WXEntryActivity with the response intent delivers it to the pending share.
        // errCode 0 gives success, and the activity finishes itself.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        assertEquals("success", outcome.what);
        assertTrue(entry.isFinishing());

        // An ftp action URL is rejected with an error message.
        provider.shareItem(link("hi", "ftp://example.org"), outcome);
        assertEquals("地址不合法！", outcome.error.getMessage());
    }

    /**
     * Extras that onNewIntent reads; below, errCode 0, 1 and 2 map to success, cancel and error.
     */
    static Intent weiboAnswer(int errCode) {
        return new Intent().putExtra("_weibo_appPackage", "com.sina.weibo")
                .putExtra("_weibo_transaction", "1").putExtra("_weibo_resp_errcode", errCode);
    }

    /**
     * A 4x4 ARGB bitmap, large enough to serve as a cover.
     */
    static Bitmap cover() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void sharesToWeiboAndHearsBackThroughNewIntents() throws Exception {
        Platform weibo = MLHermes.getPlatform(Platform.Type.WEIBO);
        new WeiboShareProvider(activity, weibo).shareItem(link("hi", "http://example.org"), outcome);
        // Not installed: a toast and cancel.
        assertEquals("请先安装微博客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("cancel", outcome.what);

        install("com.sina.weibo", 10000);
        // Reset so the next cancel is known to come from this call.
        outcome.what = null;
        new WeiboShareProvider(activity, weibo).shareItem(link("hi", "http://example.org"), outcome);
        // Version 10000 still gives a toast and cancel; the later install at 10351 goes through.
        assertEquals("请升级最新微博客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("cancel", outcome.what);

        install("com.sina.weibo", 10351);
        WeiboShareProvider provider = new WeiboShareProvider(activity, weibo);
        File image = File.createTempFile("share", ".png");
        image.deleteOnExit();
        provider.shareItem(ShareItem.newBuilder().text("hello weibo").imagePath(image.getPath()).createShareItem(), outcome);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The temp image is deleted right after sending; the intent still carries its path, which
        // is asserted below.
        image.delete();
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals("hello weibo", sent.getStringExtra("_weibo_text"));
        assertEquals(image.getPath(), sent.getStringExtra("_weibo_imagePath"));

        outcome.what = null;
        // An intent without Weibo extras is not claimed and leaves the outcome untouched.
        assertFalse(provider.onNewIntent(new Intent()));
        assertNull(outcome.what);
        provider.onNewIntent(weiboAnswer(0));
        assertEquals("success", outcome.what);
        provider.onNewIntent(weiboAnswer(1));
        assertEquals("cancel", outcome.what);
        provider.onNewIntent(weiboAnswer(2));
        assertEquals("error", outcome.what);

        // A missing image path fails, and a link item with no bitmap fails too.
        provider.shareItem(ShareItem.newBuilder().imagePath("/no/such/image.png").createShareItem(), outcome);
        assertEquals("图片分享地址错误！", outcome.error.getMessage());
        provider.shareItem(link("no cover", "http://example.org"), outcome);
        assertEquals("微博分享网页，需要封面图片", outcome.error.getMessage());
    }
}
