/*
 * Shares content to QZone through the Tencent SDK, following the same flow as the QQ provider. A
 * ShareItem becomes a QZoneShareItem bundle, and its "req_type" value chooses between two SDK
 * entry points. The outcome is delivered when the host activity forwards its result with request
 * code 10104 to onActivityResult, which hands it to the stored listener. dispose releases the
 * Tencent instance.
 */
package com.dalvomex.social.thirdparty.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.exception.MLException;
import com.dalvomex.social.thirdparty.param.QZoneShareItem;
import com.dalvomex.social.thirdparty.param.ShareItem;
import com.dalvomex.social.thirdparty.platform.Platform;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享qq空间逻辑实现类
 */
public class QZoneShareProvider extends ShareProvider {

    private Tencent tencent;
    private IUiListener uiListener;

    public QZoneShareProvider(final Activity activity, final Platform platform) {
        super(activity, platform);
        tencent = Tencent.createInstance(platform.getAppId(), activity);
    }

    @Override
    public void shareItem(ShareItem shareItem, final EventListener listener) {
        try {
            // An MLException from conversion is reported through onError and no SDK call is made.
            final QZoneShareItem qzoneShareItem = new QZoneShareItem(shareItem);
            Bundle params = qzoneShareItem.asMessage();
            shareMessage(params, listener);
        } catch (MLException e) {
            listener.onError(new HermsException(e.getMessage()));
        }
    }

    private void shareMessage(final Bundle params, final EventListener listener) {
        // Stored so onActivityResult can route the result; a later share overwrites it.
        uiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                listener.onSuccess();
            }

            @Override
            public void onError(UiError e) {
                listener.onError(new HermsException(e.errorCode, e.errorMessage));
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        };
        // A req_type of exactly 1 goes to shareToQzone; any other value, including a missing key
        // read as 0, goes to publishToQzone.
        if (1 == params.getInt("req_type")) {
            tencent.shareToQzone(activity, params, uiListener);
        } else {
            tencent.publishToQzone(activity, params, uiListener);
        }
    }

    @Override
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 10104: request code of the QZone share activity
        if (null != uiListener && requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
            return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (tencent != null) {
            tencent.releaseResource();
        }
    }
}
