/*
 * Logs in through the Sina Weibo SDK's single sign-on handler. login builds AuthInfo from the
 * platform's app ID, redirect URL and scopes and starts authorization. On a valid session it
 * copies the token, refresh token, uid and expiry into the platform before calling onSuccess. The
 * SDK finishes through the hosting activity's result, so onActivityResult forwards results to the
 * handler while one exists, and dispose drops it.
 */
package com.dalvomex.social.thirdparty.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.thirdparty.platform.Platform;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博的登录Provider
 */
public class WeiboAuthProvider extends AuthProvider {

    private SsoHandler ssoHandler;

    public WeiboAuthProvider(Platform platform) {
        super(platform);
    }

    @Override
    public void login(Activity activity, final EventListener listener) {
        AuthInfo authInfo = new AuthInfo(activity, platform.getAppId(), platform.getRedirectUrl(), platform.getScopes());
        // Kept in a field because onActivityResult has to give results to the same handler that
        // started authorization.
        ssoHandler = new SsoHandler(activity, authInfo);
        ssoHandler.authorize(new WeiboAuthListener() {

            @Override
            public void onComplete(Bundle values) {
                // Builds a token object from the bundle returned by the SDK.
                Oauth2AccessToken oauth2AccessToken = Oauth2AccessToken.parseAccessToken(values);
                // An invalid session is reported as an error, using the response's code as the
                // error code when it is a number and a generic message otherwise.
                if (oauth2AccessToken.isSessionValid()) {
                    platform.setAccessToken(oauth2AccessToken.getToken());
                    platform.setRefreshToken(oauth2AccessToken.getRefreshToken());
                    platform.setPlatformId(oauth2AccessToken.getUid());
                    // The token's expires time is stored here, whereas the QQ and Wechat providers
                    // store the raw expires_in value.
                    platform.setExpires(oauth2AccessToken.getExpiresTime());
                    listener.onSuccess();
                } else {
                    if (values.containsKey("code")){
                        String code = values.getString("code");
                        HermsException error;
                        try {
                            // For example, a code of "21325" gives an error with code 21325, while
                            // a non-numeric or null code throws NumberFormatException and gets the
                            // message-only error.
                            error = new HermsException(Integer.valueOf(code), "OAuth failed.");
                        } catch (NumberFormatException e) {
                            error = new HermsException("OAuth failed.");
                        }
                        listener.onError(error);
                    }else {
                        listener.onError(new HermsException("Unknown error occurs."));
                    }
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                listener.onError(new HermsException(e));
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is checked, unlike the QQ provider, so while a handler exists every
        // result is forwarded and reported as consumed.
        if (null != ssoHandler) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            return true;
        }

        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Once the handler is cleared, results are no longer forwarded and onActivityResult
        // returns false.
        ssoHandler = null;
    }

}
