/*
 * Base for the service classes, with helpers that check a server reply for an error code and check
 * a longitude/latitude pair.
 */
package com.dalvomex.social;

import org.json.JSONObject;

public abstract class Service {

    /**
     * Check the response from server to see if there is any error code in the
     * response
     *
     * @param jsonObject
     * @throws HermsException
     */
    protected void checkResponse(JSONObject jsonObject) throws HermsException {
        // The "number" test comes first, so {"number":0,"errorCode":7} raises code 101, not 7.
        // optInt also yields 0 for a non-numeric value.
        if (jsonObject.has("number") && jsonObject.optInt("number") == 0) {
            throw new HermsException(101, "Object not found for delete or update.");
        }

        if (!jsonObject.has("errorCode")) {
            return;
        }
        int errCode = jsonObject.optInt("errorCode");

        // Any reply with "errorCode" throws: {"errorCode":5,"errorMessage":"x"} gives
        // HermsException(5, "x").
        throw new HermsException(errCode, jsonObject.optString("errorMessage"));
    }

    private void checkLongitude(double longitude) {
        // The bounds are inclusive: 180.0 passes and 180.5 throws. Latitude works the same way
        // with ±90.
        if (longitude > 180.0d || longitude < -180.0d) {
            throw new IllegalArgumentException("Longitude must be within the range (-180.0, 180.0).");
        }
    }

    private void checkLatitude(double latitude) {
        if (latitude > 90.0d || latitude < -90.0d) {
            throw new IllegalArgumentException("Latitude must be within the range (-90.0, 90.0).");
        }
    }

    protected void checkLocation(double longitude, double latitude) {
        checkLongitude(longitude);
        checkLatitude(latitude);
    }
}
