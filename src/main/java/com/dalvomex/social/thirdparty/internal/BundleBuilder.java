/*
 * Builds an Android Bundle in a fluent chain, copying only non-null Integer, String and ArrayList
 * values under their keys; a value of any other type is skipped without error.
 */
package com.dalvomex.social.thirdparty.internal;

import android.os.Bundle;

import java.util.ArrayList;

public class BundleBuilder {
    private Bundle bundle;

    public BundleBuilder() {
        bundle = new Bundle();
    }

    public static BundleBuilder newBuilder() {
        return new BundleBuilder();
    }

    /**
     * The runtime type picks the put: an Integer 5 goes in through putInt, and an ArrayList goes
     * in as a string list.
     */
    public BundleBuilder putIfNotNull(String key, Object value) {
        if (value == null) {
            return this;
        }
        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof ArrayList) {
            bundle.putStringArrayList(key, (ArrayList) value);
        }
        return this;
    }

}
