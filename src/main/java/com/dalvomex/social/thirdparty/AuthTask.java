/*
 * Runs on a background thread, where it exchanges a Wechat authorization code for tokens through
 * the provider. The result goes through a UiEventForwarder so the listener hears it on the
 * activity's UI thread, and then the activity is finished.
 */
package com.dalvomex.social.thirdparty;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.thirdparty.auth.WechatAuthProvider;

class AuthTask implements Runnable {

    final WechatAuthProvider provider;
    final String code;
    final EventListener listener;

    final WXEntryActivity activity;

    AuthTask(WXEntryActivity activity, WechatAuthProvider provider, String code, EventListener listener) {
        this.activity = activity;
        this.provider = provider;
        this.code = code;
        this.listener = listener;
    }

    @Override
    public void run() {
        provider.requestAccessToken(code, new UiEventForwarder(this));
        // Reached only after requestAccessToken returns, because that call does its HTTP request
        // synchronously on this thread.
        activity.finish();
    }

}
