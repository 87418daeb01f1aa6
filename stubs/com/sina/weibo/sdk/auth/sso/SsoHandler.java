/* Stand-in for the Weibo SDK: only what this project calls; the Weibo app is not here. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Hands the log-in to the Weibo app for a result; authorizeCallBack gives the result intent's
 * extras to onComplete, or reports a cancel. A result for another request code is not its own.
 */
public class SsoHandler {
    private static final int REQUEST_CODE = 32000;

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        if (!WeiboShareSDK.createWeiboAPI(activity, authInfo.appKey).isWeiboAppInstalled()) {
            listener.onWeiboException(new WeiboException("Weibo is not installed."));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(WeiboShareSDK.WEIBO_PACKAGE)
                .putExtra("appKey", authInfo.appKey)
                .putExtra("redirectUri", authInfo.redirectUrl)
                .putExtra("scope", authInfo.scope);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (null == listener || requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (null == data || null == data.getExtras()) {
            listener.onWeiboException(new WeiboException("Weibo returned no result."));
        } else {
            listener.onComplete(data.getExtras());
        }
    }
}
