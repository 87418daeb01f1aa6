/*
 * Logs in through the Tencent QQ SDK. login creates a Tencent instance and a listener that copies
 * the access token, openid and expiry into the platform and then reports to the caller. The SDK
 * delivers its result through the hosting activity, so the listener runs only when the host passes
 * onActivityResult here. logOut reuses the Tencent instance or creates one, and dispose drops both
 * references.
 */
package com.dalvomex.social.thirdparty.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.thirdparty.platform.Platform;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ的登录Provider
 */
public class QQAuthProvider extends AuthProvider {
    private Tencent tencent;
    private IUiListener uiListener;


    public QQAuthProvider(Platform platform) {
        super(platform);
    }

    @Override
    public void login(Activity activity, final EventListener listener) {
        tencent = Tencent.createInstance(platform.getAppId(), activity);
        uiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                try {
                    // getString throws JSONException when a key is missing, and the catch below
                    // turns that into an error callback; keys that are present but empty hit the
                    // explicit check instead.
                    String accessToken = jsonObject.getString("access_token");
                    String openId = jsonObject.getString("openid");
                    String expiresIn = jsonObject.getString("expires_in");
                    if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(expiresIn)) {
                        listener.onError(new HermsException("Unknown error occurs."));
                    } else {
                        platform.setAccessToken(accessToken);
                        platform.setPlatformId(openId);
                        // Long.valueOf parses the string, so "7776000" becomes 7776000L; a
                        // non-numeric value throws NumberFormatException, which is also caught
                        // below.
                        platform.setExpires(Long.valueOf(expiresIn));
                        listener.onSuccess();
                    }
                } catch (Exception e) {
                    listener.onError(new HermsException(e));
                }
            }

            @Override
            public void onError(UiError uiError) {
                // Passes the SDK's numeric error code and message through to the caller unchanged.
                listener.onError(new HermsException(uiError.errorCode, uiError.errorMessage));
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        };
        tencent.login(activity, platform.getScopes(), uiListener);
    }

    @Override
    public void logOut(Context context, EventListener listener) {
        // Logout can run without an earlier login on this provider, so an instance is created on
        // demand.
        if (null == tencent) {
            tencent = Tencent.createInstance(platform.getAppId(), context);
        }
        tencent.logout(context);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11101 is the request code of the QQ login activity
        if (null != uiListener && requestCode == 11101) {
            // Gives the raw result to the SDK, which parses it and calls uiListener; true marks
            // the result as consumed.
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
            return true;
        }

        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        // With uiListener cleared, onActivityResult returns false until login runs again.
        tencent = null;
        uiListener = null;
    }

}
