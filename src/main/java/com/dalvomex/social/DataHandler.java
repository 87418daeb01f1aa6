/*
 * Callback base for single results: postResponse queues one Runnable on the given Handler, and
 * that Runnable calls onError when an exception is present and otherwise onSuccess, even when the
 * object is null.
 */
package com.dalvomex.social;

import android.os.Handler;

abstract public class DataHandler<T> {

    abstract public void onSuccess(T object);

    abstract public void onError(HermsException e);

    public void postResponse(Handler handler, final T object, final HermsException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != e) {
                    onError(e);
                } else {
                    onSuccess(object);
                }
            }
        });
    }

}
