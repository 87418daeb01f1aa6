/*
 * Base class for platform login handlers; each provider registers itself with its Platform through
 * setAuthProvider when constructed. Subclasses implement login and may override the logout,
 * activity-result, new-intent, support and disposal hooks. By default those hooks clear stored
 * credentials, report events as not handled (false), or report the platform as supported.
 */
package com.dalvomex.social.thirdparty.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.thirdparty.platform.Platform;

/**
 * 平台的认证接口
 */
public abstract class AuthProvider {

    protected Platform platform;

    public AuthProvider(Platform platform) {
        this.platform = platform;
        platform.setAuthProvider(this);
    }

    /**
     * 平台登录，需要调用具体实现的平台SDK
     *
     * @param activity 平台需要打开Activity
     * @param listener 平台的执行回调
     */
    public abstract void login(Activity activity, EventListener listener);

    /**
     * 第三方平台退出的一些处理，在这里，只清除本地的认证信息
     */
    public void logOut(Context context, EventListener listener) {
        // Only the platform's stored credentials are cleared here; the listener is not called.
        platform.setRefreshToken(null);
        platform.setExpires(0L);
        platform.setPlatformId(null);
        platform.setAccessToken(null);
    }

    public void dispose() {

    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // false tells the caller that this provider did not consume the result.
        return false;
    }

    public boolean onNewIntent(Intent intent) {
        return false;
    }

    /**
     * 是否支持平台处理授权流程
     */
    public boolean isSupported(Context context) {
        return true;
    }
}
