/*
 * Callback contract with three outcomes: success without a value, failure carrying a
 * HermsException, or cancellation.
 */
package com.dalvomex.social;

public interface EventListener {

    void onSuccess();

    public void onError(HermsException e);

    void onCancel();
}
