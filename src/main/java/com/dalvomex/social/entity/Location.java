/*
 * Parses location records from server JSON into Location objects. fromJSONObject reads one object
 * through JSONConvertor. fromJSONArray runs fromJSONObject on each element through JSONIterator
 * and collects the results in a list. Dates go through PoetUtils.stringToDate, so missing or
 * unreadable dates become null, and the point is read from the nested GeoJSON coordinates.
 * toString prints all six fields.
 */
package com.dalvomex.social.entity;

import com.dalvomex.social.HermsException;
import com.dalvomex.social.thirdparty.internal.JSONConvertor;
import com.dalvomex.social.thirdparty.internal.JSONIterator;
import com.dalvomex.social.thirdparty.internal.PoetUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's location parsed from server JSON. The point is the GeoJSON one that LocationService
 * sends: location.coordinates is [longitude, latitude].
 */
public class Location {

    /**
     * Null when the reply has no date or one that does not match the server's format.
     */
    private Date     createdAt;
    private Date     updatedAt;
    private String   objectId;
    private String   userId;
    /**
     * Stays 0.0 until it is set; a parsed object always gets both coordinates from the reply.
     */
    private double   longitude;
    private double   latitude;

    public static Location fromJSONObject(JSONObject json) throws HermsException {

        return new JSONConvertor<Location>(json).execute(new JSONConvertor.Convertor() {
            @Override
            public Object convert(JSONObject object) throws JSONException {
                Location inst = new Location();
                inst.setCreatedAt(PoetUtils.stringToDate(object.optString("createdAt")));
                inst.setUpdatedAt(PoetUtils.stringToDate(object.optString("updatedAt")));
                // optString gives an empty string, not null, when the key is missing, so the ids
                // on a parsed Location are never null.
                inst.setObjectId(object.optString("objectId"));
                inst.setUserId(object.optString("userId"));
                // A reply without a point throws here and reaches the caller as HermsException.
                JSONArray coordinates = object.getJSONObject("location").getJSONArray("coordinates");
                // Index 0 is longitude and index 1 is latitude. For example, [116.4, 39.9] gives
                // longitude 116.4 and latitude 39.9. An array with fewer than two entries makes
                // getDouble throw.
                inst.setLongitude(coordinates.getDouble(0));
                inst.setLatitude(coordinates.getDouble(1));
                return inst;
            }
        });
    }

    public static List<Location> fromJSONArray(JSONArray json) throws HermsException {

        // Each element goes through fromJSONObject, so items in a list follow the same rules as a
        // single reply.
        return new JSONIterator<Location>(json).each(new JSONIterator.EachIterator() {
            @Override
            public Object next(JSONObject object) throws HermsException {
                return Location.fromJSONObject(object);
            }
        }).toList();
    }

    @Override
    public String toString() {

        // String fields are printed in quotes and dates and numbers are not; a null field prints
        // as null.
        StringBuilder builder = new StringBuilder("Location{");
        builder.append("createdAt=").append(createdAt);
        builder.append(", updatedAt=").append(updatedAt);
        builder.append(", objectId='").append(objectId).append('\'');
        builder.append(", userId='").append(userId).append('\'');
        builder.append(", longitude=").append(longitude);
        builder.append(", latitude=").append(latitude);
        builder.append('}');

        return builder.toString();
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
