/*
 * Walks QQ login through Robolectric. login starts the QQ app for a result with request code
 * 11101. The test answers by calling onActivityResult with intents that carry either a JSON
 * response under "qq.response" or an error code and message. On success the provider stores the
 * token, openid and expiry on the shared QQ platform; every outcome is reported to an Outcome.
 */
package com.dalvomex.social.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalvomex.social.MLHermes;
import com.dalvomex.social.thirdparty.auth.QQAuthProvider;
import com.dalvomex.social.thirdparty.platform.Platform;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class QQAuthTest extends Apps {

    Platform qq;
    QQAuthProvider provider;
    Outcome outcome = new Outcome();

    /**
     * Installs the QQ package first, then checks that the login intent targets it and uses request
     * code 11101.
     */
    void login() {
        install("com.tencent.mobileqq", 1);
        qq = MLHermes.getPlatform(Platform.Type.QQ);
        provider = new QQAuthProvider(qq);
        provider.login(activity, outcome);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11101, started.requestCode);
        assertEquals("com.tencent.mobileqq", started.intent.getPackage());
    }

    /**
     * Every answer uses 11101, the code that login started with.
     */
    boolean answer(int resultCode, Intent data) {
        return provider.onActivityResult(11101, resultCode, data);
    }

    @Test
    public void logsInWithTheTokenQQHandsBack() {
        login();
        assertTrue(answer(Activity.RESULT_OK, new Intent().putExtra("qq.response",
                "{\"access_token\":\"tok\",\"openid\":\"oid\",\"expires_in\":\"7776000\"}")));
        assertEquals("success", outcome.what);
        assertEquals("tok", qq.getAccessToken());
        assertEquals("oid", qq.getPlatformId());
        // expires_in arrives as a string in the JSON and is read back as a long.
        assertEquals(7776000L, qq.getExpires());

        // logOut leaves the stored access token in place.
        provider.logOut(activity, outcome);
        assertEquals("tok", qq.getAccessToken());
    }

    @Test
    public void anIncompleteAnswerCancelOrErrorIsReported() {
        login();
        // A different request code is not claimed, and the call returns false.
        assertFalse(provider.onActivityResult(10103, Activity.RESULT_OK, new Intent()));
        // A response with only access_token, missing openid and expires_in, is reported as an
        // error.
        answer(Activity.RESULT_OK, new Intent().putExtra("qq.response", "{\"access_token\":\"tok\"}"));
        assertEquals("error", outcome.what);

        // An empty access_token still fails, even with the other fields present, and reports the
        // generic message.
        answer(Activity.RESULT_OK, new Intent().putExtra("qq.response", "{\"access_token\":\"\",\"openid\":\"o\",\"expires_in\":\"1\"}"));
        assertEquals("Unknown error occurs.", outcome.error.getMessage());

        // QQ's own error code is passed through as the exception code.
        answer(Activity.RESULT_OK, new Intent().putExtra("qq.errorCode", 100044).putExtra("qq.errorMessage", "bad sign"));
        assertEquals(100044, outcome.error.getCode());

        // RESULT_CANCELED with null data is reported as cancel, not as an error.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("cancel", outcome.what);
    }

    @Test
    public void noResultIsClaimedBeforeLogin() {
        // Without a prior login the provider claims nothing, even for 11101.
        assertFalse(new QQAuthProvider(MLHermes.getPlatform(Platform.Type.QQ))
                .onActivityResult(11101, Activity.RESULT_OK, new Intent()));
    }
}
