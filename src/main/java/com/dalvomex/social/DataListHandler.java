/*
 * Specialises the same contract to List results for the list queries; postResponse again queues
 * one Runnable that runs either onError or onSuccess on the Handler's thread, and a present error
 * always wins over the list.
 */
package com.dalvomex.social;

import android.os.Handler;

import java.util.List;

abstract public class DataListHandler<T> extends DataHandler<List<T>> {
    @Override
    abstract public void onSuccess(List<T> object);

    @Override
    abstract public void onError(HermsException e);

    @Override
    public void postResponse(Handler handler, final List<T> object, final HermsException e) {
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
