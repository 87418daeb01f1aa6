/*
 * Wraps an org.json JSONObject with fluent puts that can skip null, zero or empty values, so
 * optional fields can be added in one chain. The object starts empty or from a Map or JSON text
 * given to wrap. Every put changes that same object, which build returns and toString or
 * buildString serialise. Most methods turn a JSONException into a RuntimeException.
 */
package com.dalvomex.social.thirdparty.internal;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {

    private JSONObject json;

    public JSONBuilder() {
        this.json = new JSONObject();
    }

    /**
     * A null map gives an empty object; otherwise each entry is copied in, and a key the
     * JSONObject rejects aborts the wrap with a RuntimeException.
     */
    public static JSONBuilder wrap(Map<String, ?> source) {
        JSONBuilder jsonBuilder = new JSONBuilder();
        if(null == source) {
            return jsonBuilder;
        }

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, ?> entry : source.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        jsonBuilder.json = jsonObject;
        return jsonBuilder;
    }

    /**
     * Text that does not parse as a JSON object, such as "[1]" or "", yields an empty object
     * instead of an error.
     */
    public static JSONBuilder wrap(String source) {
        JSONBuilder jsonBuilder = new JSONBuilder();
        try {
            jsonBuilder.json = new JSONObject(source);
        } catch (JSONException ignore) {
            jsonBuilder.json = new JSONObject();
        }
        return jsonBuilder;
    }

    public int length() {
        return json.length();
    }

    public JSONBuilder putAlways(String key, Object value) {
        try {
            json.put(key, value);
            return this;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Zero counts as absent: putIfNotZero("n", 0) leaves the object unchanged, while 3 stores n=3.
     */
    public JSONBuilder putIfNotZero(String key, int value) {
        try {
            if (value == 0) {
                return this;
            }

            json.put(key, value);
            return this;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public JSONBuilder putIfNotNull(String key, Object value) {
        try {
            if (value == null) {
                return this;
            }

            json.put(key, value);
            return this;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the other puts, a JSONException here is swallowed and the builder is returned
     * unchanged.
     */
    public JSONBuilder putIfAvailable(String nullableKey, String key, Object value) {
        try {
            if(value == null) {
                return this;
            }

            json.put(key, value);
            return this;
        } catch (JSONException e) {
            return this;
        }
    }

    /**
     * A null or empty map adds nothing; otherwise the map is stored as a nested JSONObject under
     * key.
     */
    public JSONBuilder putIfNotEmpty(String key, Map<?, ?> map) {
        try {
            if (map == null || map.isEmpty()) {
                return this;
            }

            json.put(key, new JSONObject(map));
            return this;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the live object, so later puts on this builder still change it.
     */
    public JSONObject build() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public String buildString() {
        return null != json ? json.toString() : null;
    }

}
