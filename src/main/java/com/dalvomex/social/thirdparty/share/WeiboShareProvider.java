/*
 * Shares content to Weibo through the Weibo share SDK. shareItem checks that the Weibo client is
 * installed and new enough, stores the caller's listener, converts the ShareItem into a
 * WeiboMultiMessage and sends it as a request. The request carries an AuthInfo built from the
 * platform and the current access token. The result can arrive in two ways: through the auth
 * listener passed to sendRequest, which also stores any new token on the platform, or through an
 * intent the host activity forwards to onNewIntent.
 */
package com.dalvomex.social.thirdparty.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.exception.MLException;
import com.dalvomex.social.thirdparty.param.ShareItem;
import com.dalvomex.social.thirdparty.param.SinaWeiboShareItem;
import com.dalvomex.social.thirdparty.platform.Platform;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 分享新浪逻辑实现类
 */
public class WeiboShareProvider extends ShareProvider {
    private IWeiboShareAPI weiboApi;
    /**
     * Set on each share and read by both result paths, so it always refers to the latest share's
     * caller.
     */
    private EventListener weiboListener;

    public WeiboShareProvider(final Activity activity, final Platform platform) {
        super(activity, platform);
        weiboApi = WeiboShareSDK.createWeiboAPI(activity, platform.getAppId());
        // Registers the app with the SDK once, right after the API object is created for the
        // platform's app id.
        weiboApi.registerApp();
    }

    @Override
    public void shareItem(ShareItem shareItem, final EventListener listener) {
        if (!isSupported(activity)) {
            // A missing client leads to a toast and a cancel, never an error.
            Toast.makeText(activity, "请先安装微博客户端", Toast.LENGTH_SHORT).show();
            listener.onCancel();
            return;
        }
        // The client must report API support at a level of at least 10351; older clients lead to
        // an upgrade toast and a cancel.
        if (weiboApi.isWeiboAppSupportAPI() && weiboApi.getWeiboAppSupportAPI() >= 10351) {
            SinaWeiboShareItem item = new SinaWeiboShareItem(shareItem);
            // Stored before conversion so both result paths can reach it even if sending completes
            // quickly.
            weiboListener = listener;
            try {
                WeiboMultiMessage weiboMessage = item.asMessage();
                sendMultiMessage(weiboMessage);
            } catch (MLException e) {
                listener.onError(new HermsException(e.getMessage()));
            }
        } else {
            Toast.makeText(activity, "请升级最新微博客户端", Toast.LENGTH_SHORT).show();
            listener.onCancel();
        }
    }

    private void sendMultiMessage(final WeiboMultiMessage weiboMultiMessage) {
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id that the response intent
        // echoes back in its "_weibo_transaction" extra.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMultiMessage;
        sendRequest(request);
    }

    private void sendRequest(final BaseRequest request) {
        // getScopes supplies the default scope list when the platform has no custom scopes.
        final AuthInfo authInfo = new AuthInfo(activity, platform.getAppId(),
                platform.getRedirectUrl(), platform.getScopes());
        // Comes back as "" rather than null when no token has been stored yet.
        String accessToken = platform.getAccessToken();
        weiboApi.sendRequest(activity, request, authInfo, accessToken,
                new WeiboAuthListener() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        // Token fields are copied to the platform only if the parsed token is
                        // session-valid, but success is reported in either case.
                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                        if (newToken.isSessionValid()) {
                            platform.setAccessToken(newToken.getToken());
                            platform.setRefreshToken(newToken.getRefreshToken());
                            platform.setPlatformId(newToken.getUid());
                            platform.setExpires(newToken.getExpiresTime());
                        }
                        if (weiboListener != null)
                            weiboListener.onSuccess();
                    }

                    @Override
                    public void onWeiboException(WeiboException exception) {
                        // The Weibo exception is wrapped as the cause and passed on to the caller.
                        if (weiboListener != null)
                            weiboListener.onError(new HermsException(exception));
                    }

                    @Override
                    public void onCancel() {
                        if (weiboListener != null)
                            weiboListener.onCancel();
                    }
                });
    }

    @Override
    public boolean isSupported(Context context) {
        return weiboApi.isWeiboAppInstalled();
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Only intents carrying both the app package and transaction extras are treated as Weibo
        // responses.
        final String appPackage = intent.getStringExtra("_weibo_appPackage");
        final String transaction = intent.getStringExtra("_weibo_transaction");
        if (TextUtils.isEmpty(appPackage) || TextUtils.isEmpty(transaction)) {
            return false;
        } else {
            // The response is rebuilt from the intent's extras.
            SendMessageToWeiboResponse response = new SendMessageToWeiboResponse(intent.getExtras());
            if (response != null) {
                // 0: ok, 1: cancelled, 2: failed
                switch (response.errCode) {
                    case 0:
                        if (weiboListener != null) {
                            weiboListener.onSuccess();
                        }
                        break;
                    case 1:
                        if (weiboListener != null) {
                            weiboListener.onCancel();
                        }
                        break;
                    case 2:
                        if (weiboListener != null) {
                            // The error carries an empty message because the response's own error
                            // text is not passed on.
                            weiboListener.onError(new HermsException(""));
                        }
                        break;
                }
            }
            // Reports false even after handling a response, so the caller may keep dispatching the
            // intent.
            return false;
        }
    }
}
