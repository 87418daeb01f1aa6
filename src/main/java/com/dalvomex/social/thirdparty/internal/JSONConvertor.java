/*
 * Runs a caller-supplied Convertor on a JSONObject and turns any JSONException into
 * HermsException; a null object returns null without calling the convertor.
 */
package com.dalvomex.social.thirdparty.internal;

import com.dalvomex.social.HermsException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONConvertor<T> {
    private JSONObject json;

    public JSONConvertor(JSONObject json) {
        this.json = json;
    }

    public T execute(Convertor convertor) throws HermsException {
        if (null == json) {
            return null;
        }

        try {
            return (T) convertor.convert(json);
        } catch (JSONException e) {
            throw new HermsException(e);
        }
    }

    public interface Convertor<T> {
        T convert(JSONObject json) throws JSONException;
    }
}
