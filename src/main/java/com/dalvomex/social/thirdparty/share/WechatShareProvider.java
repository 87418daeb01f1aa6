/*
 * Shares content to WeChat through the WeChat SDK. The constructor creates the API object for the
 * platform's app id and registers the app. shareItem first checks that the WeChat app is installed
 * and supports the API, then converts the ShareItem to a SendMessageToWX.Req and sends it. The
 * caller's listener is stored in the static WechatAuthProvider.eventListener, so the outcome is
 * reported from there.
 */
package com.dalvomex.social.thirdparty.share;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.exception.MLException;
import com.dalvomex.social.thirdparty.auth.WechatAuthProvider;
import com.dalvomex.social.thirdparty.param.ShareItem;
import com.dalvomex.social.thirdparty.param.WechatShareItem;
import com.dalvomex.social.thirdparty.platform.Platform;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享微信逻辑实现类
 */
public class WechatShareProvider extends ShareProvider {
    private IWXAPI wechatApi;

    public WechatShareProvider(final Activity activity, final Platform platform) {
        super(activity, platform);
        wechatApi = WXAPIFactory.createWXAPI(activity, platform.getAppId(), true);
        // Registration uses the same app id as the API object created on the line above.
        wechatApi.registerApp(platform.getAppId());
    }

    @Override
    public void shareItem(ShareItem shareItem, final EventListener listener) {
        // A missing or unsupported WeChat app is reported as a cancel after a toast, not as an
        // error.
        if (!isSupported(activity)) {
            Toast.makeText(activity, "请先安装微信!", Toast.LENGTH_SHORT).show();
            listener.onCancel();
            return;
        }
        try {
            WechatShareItem item = new WechatShareItem(shareItem);
            // Delegates to the overload below so callers that already hold a built request can
            // skip the conversion step.
            shareItem(item.asMessage(), listener);
        } catch (MLException e) {
            listener.onError(new HermsException(e.getMessage()));
        }
    }

    public void shareItem(SendMessageToWX.Req req, final EventListener listener) {
        // The listener goes into a static field, so a later share by any instance replaces it
        // before the earlier result arrives.
        WechatAuthProvider.eventListener = listener;
        wechatApi.sendReq(req);
    }

    @Override
    public void dispose() {
        super.dispose();
        // After dispose the API reference is null, so neither shareItem nor isSupported may be
        // called again.
        wechatApi = null;
    }

    @Override
    public boolean isSupported(Context context) {
        // Both conditions must hold: the app is installed and its version supports the SDK API.
        return wechatApi.isWXAppInstalled() && wechatApi.isWXAppSupportAPI();
    }
}
