/*
 * Shares content to QQ through the Tencent SDK. A generic ShareItem is converted to a QQShareItem,
 * turned into a Bundle and passed to shareToQQ together with a listener that forwards the SDK
 * outcome to the caller's EventListener. The result comes back through the host activity, which
 * must pass its results to onActivityResult so the stored listener receives them. dispose releases
 * the Tencent instance.
 */
package com.dalvomex.social.thirdparty.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.exception.MLException;
import com.dalvomex.social.thirdparty.param.QQShareItem;
import com.dalvomex.social.thirdparty.param.ShareItem;
import com.dalvomex.social.thirdparty.platform.Platform;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareProvider extends ShareProvider {

    private Tencent tencent;
    private IUiListener uiListener;

    public QQShareProvider(final Activity activity, final Platform platform) {
        super(activity, platform);
        // The Tencent instance is tied to the platform's app id and the activity given here.
        tencent = Tencent.createInstance(platform.getAppId(), activity);
    }

    @Override
    public void shareItem(ShareItem shareItem, final EventListener listener) {
        try {
            // If conversion or bundle building throws MLException, nothing is sent and the caller
            // gets onError with the exception's message.
            final QQShareItem qqShareItem = new QQShareItem(shareItem);
            Bundle params = qqShareItem.asMessage();
            shareMessage(params, listener);
        } catch (MLException e) {
            listener.onError(new HermsException(e.getMessage()));
        }
    }

    private void shareMessage(final Bundle params, final EventListener listener) {
        // Kept in a field because the outcome arrives later through onActivityResult; each new
        // share replaces it, so only the most recent share's listener receives a result.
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
        tencent.shareToQQ(activity, params, uiListener);
    }

    @Override
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 10103: request code of the QQ share activity
        if (null != uiListener && requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
            return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        // Runs the base cleanup before releasing the SDK resources.
        super.dispose();
        if (tencent != null) {
            tencent.releaseResource();
        }
    }
}
