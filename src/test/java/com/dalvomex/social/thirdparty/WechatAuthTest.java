/*
 * Covers WeChat login. login requires the WeChat package, then sends an intent with scope
 * snsapi_userinfo and a state value that the test reads back. Answers are delivered by building
 * WXEntryActivity with an auth response. In each case checked, the entry activity finishes itself,
 * and the listener sees cancel, a passed-through error code, a refused state, or, for a matching
 * state, the result of the token exchange.
 */
package com.dalvomex.social.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalvomex.social.MLHermes;
import com.dalvomex.social.thirdparty.auth.WechatAuthProvider;
import com.dalvomex.social.thirdparty.platform.Platform;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WechatAuthTest extends Apps {

    Outcome outcome = new Outcome();

    /**
     * Returns the state sent with the request, so a test can echo it back or alter it.
     */
    String login() {
        install("com.tencent.mm", 1);
        new WechatAuthProvider(MLHermes.getPlatform(Platform.Type.WECHAT)).login(activity, outcome);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getPackage());
        assertEquals("snsapi_userinfo", request.getStringExtra("wx.req.scope"));
        return request.getStringExtra("wx.req.state");
    }

    static WXEntryActivity answer(int errCode, String code, String state) {
        Intent intent = new Intent().putExtra("wx.resp.type", "auth").putExtra("wx.resp.errCode", errCode)
                .putExtra("wx.resp.code", code).putExtra("wx.resp.state", state);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    }

    @Test
    public void loginNeedsWechat() {
        // Without the package installed, login fails straight away with this message.
        new WechatAuthProvider(MLHermes.getPlatform(Platform.Type.WECHAT)).login(activity, outcome);
        assertEquals("Wechat is not installed.", outcome.error.getMessage());
    }

    @Test
    public void cancelAndErrorsComeBackThroughTheEntryActivity() {
        login();
        // errCode -2 is reported as cancel, while -4 is passed through as the error code.
        WXEntryActivity entry = answer(-2, null, null);
        assertEquals("cancel", outcome.what);
        assertTrue(entry.isFinishing());

        answer(-4, null, null);
        assertEquals(-4, outcome.error.getCode());
    }

    @Test
    public void aStateThatIsNotOursIsRefused() {
        String state = login();
        // Appending a character makes the state differ. The answer is refused, and
        // WechatAuthProvider.authState is cleared to null.
        WXEntryActivity entry = answer(0, "code", state + "x");
        assertEquals("error", outcome.what);
        assertTrue(entry.isFinishing());
        assertNull(WechatAuthProvider.authState);
    }

    @Test
    public void ourStateGoesOnToTheTokenExchange() throws Exception {
        String state = login();
        WXEntryActivity entry = answer(0, "code", state);
        // Polls for up to 20 seconds, idling the main looper on each turn so callbacks posted to
        // it can run.
        long end = System.currentTimeMillis() + 20000;
        // WeChat's own server can't be reached here, so the exchange ends in an error.
        while (outcome.what == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("error", outcome.what);
        assertTrue(entry.isFinishing());
    }
}
