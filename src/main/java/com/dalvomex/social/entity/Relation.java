/*
 * Parses follow relations from server JSON. fromJSONObject reads every field with opt getters, so
 * it throws nothing on missing keys. fromJSONArray applies fromJSONObject to each element of an
 * array through JSONIterator and collects a list. Dates go through PoetUtils.stringToDate, so
 * missing or malformed dates come back null. toString lists all seven fields.
 */
package com.dalvomex.social.entity;

import com.dalvomex.social.HermsException;
import com.dalvomex.social.thirdparty.internal.JSONIterator;
import com.dalvomex.social.thirdparty.internal.PoetUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A follow relation parsed from server JSON: followerId follows userId.
 */
public class Relation {

    private Date     createdAt;
    private Date     updatedAt;
    private String   objectId;
    private String   userId;
    private String   followerId;
    /**
     * False when the reply lacks the key, the same as black.
     */
    private boolean  reverse;
    private boolean  black;

    /**
     * Throws nothing, because RelationManager calls it outside its error handling. Missing fields
     * fall back to "", false or null, and a null object gives null.
     */
    public static Relation fromJSONObject(JSONObject object) {
        if (null == object) {
            return null;
        }
        Relation inst = new Relation();
        // The date parse gives null rather than throwing, which keeps this method free of checked
        // exceptions.
        inst.setCreatedAt(PoetUtils.stringToDate(object.optString("createdAt")));
        inst.setUpdatedAt(PoetUtils.stringToDate(object.optString("updatedAt")));
        // Missing ids become empty strings, not null. On a parsed relation the dates can be null
        // but the ids cannot.
        inst.setObjectId(object.optString("objectId"));
        inst.setUserId(object.optString("userId"));
        inst.setFollowerId(object.optString("followerId"));
        // optBoolean gives false for a missing key, so an absent flag reads the same as an
        // explicit false.
        inst.setReverse(object.optBoolean("reverse"));
        inst.setBlack(object.optBoolean("black"));
        return inst;
    }

    public static List<Relation> fromJSONArray(JSONArray json) throws HermsException {

        return new JSONIterator<Relation>(json).each(new JSONIterator.EachIterator() {
            @Override
            public Object next(JSONObject object) throws HermsException {
                // If a null element reached this point it would map to null instead of throwing,
                // because of the guard in fromJSONObject.
                return Relation.fromJSONObject(object);
            }
        }).toList();
    }

    @Override
    public String toString() {

        // Ids are printed in quotes; dates and flags are printed as they are, and a null prints as
        // null.
        StringBuilder builder = new StringBuilder("Relation{");
        builder.append("createdAt=").append(createdAt);
        builder.append(", updatedAt=").append(updatedAt);
        builder.append(", objectId='").append(objectId).append('\'');
        builder.append(", userId='").append(userId).append('\'');
        builder.append(", followerId='").append(followerId).append('\'');
        builder.append(", reverse=").append(reverse);
        builder.append(", black=").append(black);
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

    public String getFollowerId() {
        return followerId;
    }

    public void setFollowerId(String followerId) {
        this.followerId = followerId;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public boolean isBlack() {
        return black;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }
}
