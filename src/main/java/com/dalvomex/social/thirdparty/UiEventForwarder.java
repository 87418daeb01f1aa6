/*
 * Moves the provider's success and error callbacks from the AuthTask thread onto the UI thread.
 * Each one is re-posted to the task's listener through its activity's runOnUiThread.
 */
package com.dalvomex.social.thirdparty;

import com.dalvomex.social.HermsException;
import com.dalvomex.social.SimpleEventListener;

class UiEventForwarder extends SimpleEventListener {

    final AuthTask authTask;

    UiEventForwarder(AuthTask callback) {
        authTask = callback;
    }

    @Override
    public void onSuccess() {
        authTask.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                authTask.listener.onSuccess();
            }
        });
    }

    @Override
    public void onError(final HermsException e) {
        // The exception parameter is final so the posted Runnable can hand it on after this method
        // returns.
        authTask.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                authTask.listener.onError(e);
            }
        });
    }
}
