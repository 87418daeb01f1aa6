package com.dalvomex.social.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalvomex.social.MLHermes;
import com.dalvomex.social.thirdparty.auth.WeiboAuthProvider;
import com.dalvomex.social.thirdparty.platform.Platform;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class WeiboAuthTest extends Apps {

    Outcome outcome = new Outcome();

    @Test
    public void logsInWithTheTokenWeiboHandsBack() {
        install("com.sina.weibo", 10351);
        Platform weibo = MLHermes.getPlatform(Platform.Type.WEIBO);
        WeiboAuthProvider provider = new WeiboAuthProvider(weibo);
        assertFalse(provider.onActivityResult(1, Activity.RESULT_OK, null));
        provider.login(activity, outcome);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.sina.weibo", started.intent.getPackage());

        // A QQ log-in's result is not Weibo's and reaches no Weibo listener.
        provider.onActivityResult(11101, Activity.RESULT_CANCELED, null);
        assertNull(outcome.what);

        assertTrue(provider.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("access_token", "wtok")
                .putExtra("refresh_token", "rtok").putExtra("uid", "42").putExtra("expires_in", "3600")));
        assertEquals("success", outcome.what);
        assertEquals("wtok", weibo.getAccessToken());
        assertEquals("rtok", weibo.getRefreshToken());
        assertEquals("42", weibo.getPlatformId());
        assertTrue(weibo.getExpires() > System.currentTimeMillis());
    }

    @Test
    public void aRefusedOrCancelledLoginIsReported() {
        install("com.sina.weibo", 10351);
        WeiboAuthProvider provider = new WeiboAuthProvider(MLHermes.getPlatform(Platform.Type.WEIBO));
        provider.login(activity, outcome);
        int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        provider.onActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("code", "21327"));
        assertEquals(21327, outcome.error.getCode());
        provider.onActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("code", "invalid_grant"));
        assertEquals("OAuth failed.", outcome.error.getMessage());

        provider.onActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("uid", "42"));
        assertEquals("Unknown error occurs.", outcome.error.getMessage());

        provider.onActivityResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", outcome.what);
    }
}
