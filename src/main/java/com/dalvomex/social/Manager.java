/*
 * Shared reply checks for the managers. Each check turns a missing, empty or malformed reply into
 * HermsException code 101 "Object not found.", so callers see a not-found result as an error and
 * never as an empty result.
 */
package com.dalvomex.social;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Manager {

    /**
     * A null array and an empty array are both treated as not found.
     */
    protected void checkArrayNotEmpty(JSONArray jsonArray) throws HermsException {
        if (null == jsonArray || jsonArray.length() == 0)
            throw new HermsException(101, "Object not found.");
    }

    protected void checkResults(JSONObject jsonObject) throws HermsException {
        // A reply without results passes here; it then fails in getResultsArray with the same
        // code. Results that are no array count as empty.
        if (!jsonObject.has("results")) return;
        JSONArray jsonArray = jsonObject.optJSONArray("results");
        if (null == jsonArray || jsonArray.length() == 0) {
            throw new HermsException(101, "Object not found.");
        }
    }

    /**
     * A null reply and an object with no keys are both not found.
     */
    protected void checkNotEmpty(JSONObject jsonObject) throws HermsException {
        if (null == jsonObject || jsonObject.length() == 0) {
            throw new HermsException(101, "Object not found.");
        }
    }

    /**
     * For example, {"results":[{"objectId":"a"}]} returns that one-element array; every failure
     * path uses the same code and message, so callers cannot tell which case happened.
     */
    protected JSONArray getResultsArray(JSONObject jsonObject) throws HermsException {
        checkResults(jsonObject);
        try {
            return jsonObject.getJSONArray("results");
        } catch (JSONException e) {
            throw new HermsException(101, "Object not found.");
        }
    }

}
