/* Stand-in for the QQ SDK: only what this project calls; the QQ app is not here. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in and shares are handed to the QQ app for a result (request codes 11101, 10103 and 10104).
 * Its result intent holds either "qq.response" (JSON text) or "qq.errorCode" and
 * "qq.errorMessage"; onActivityResultData turns it into the listener's outcome.
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        start(activity, params, 11101, listener);
    }

    /**
     * Does nothing in this stub, while the QQ SDK's logout clears the saved session.
     */
    public void logout(Context context) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, params, 10103, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, params, 10104, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, params, 10104, listener);
    }

    public void releaseResource() {
    }

    private void start(Activity activity, Bundle params, int requestCode, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed."));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
                .putExtras(params).putExtra("qq.appId", appId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (null == data) {
            listener.onError(new UiError(-1, "QQ returned no result."));
        } else if (data.hasExtra("qq.errorCode")) {
            listener.onError(new UiError(data.getIntExtra("qq.errorCode", -1), data.getStringExtra("qq.errorMessage")));
        } else {
            try {
                listener.onComplete(new JSONObject(String.valueOf(data.getStringExtra("qq.response"))));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage()));
            }
        }
        return true;
    }
}
