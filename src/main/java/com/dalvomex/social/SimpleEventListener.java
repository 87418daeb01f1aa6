package com.dalvomex.social;

/**
 * EventListener whose methods do nothing; subclasses override only the outcomes they need.
 */
public class SimpleEventListener implements EventListener {

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(HermsException e) {
    }

    @Override
    public void onCancel() {
    }
}
