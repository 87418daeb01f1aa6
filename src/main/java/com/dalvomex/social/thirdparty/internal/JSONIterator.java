/*
 * Maps each element of a JSONArray through a callback into a list, turning element read failures
 * into HermsException.
 */
package com.dalvomex.social.thirdparty.internal;

import com.dalvomex.social.HermsException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONIterator<T> {
    private JSONArray array;
    private List<T> list;

    public JSONIterator(JSONArray array) {
        this.array = array;
        this.list = new ArrayList<T>();
    }

    /**
     * Each element must be a JSON object, or the loop stops with HermsException; items already
     * mapped stay, and repeated each calls keep appending.
     */
    public JSONIterator<T> each(EachIterator<T> iterator) throws HermsException{
        if (array == null) {
            return this;
        }

        int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                list.add(iterator.next(array.getJSONObject(i)));
            } catch (JSONException e) {
                throw new HermsException(e);
            }
        }
        return this;
    }

    /**
     * An empty result comes back as null, not an empty list.
     */
    public List<T> toList() {
        return list.isEmpty() ? null : list;
    }

    public interface EachIterator<T> {
        T next(JSONObject json) throws HermsException;
    }
}
