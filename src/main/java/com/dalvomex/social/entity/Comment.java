/*
 * Holds one comment record and turns server JSON into Comment objects. fromJSONObject maps a
 * single object through a JSONConvertor callback. fromJSONArray wraps an array in a JSONIterator
 * whose callback hands each element back to fromJSONObject, and toList gathers the results. The
 * getters and setters only read and store fields, with no checks.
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

public class Comment {

    private Date     createdAt;
    private Date     updatedAt;
    private String   objectId;
    private String   userId;
    private String   content;
    private String   shuoId;
    /**
     * Both flags stay false unless set, and parsing sets them false when their keys are absent.
     */
    private boolean  zan;
    private boolean  read;

    public static Comment fromJSONObject(JSONObject json) throws HermsException {

        return new JSONConvertor<Comment>(json).execute(new JSONConvertor.Convertor() {
            @Override
            public Object convert(JSONObject object) throws JSONException {
                Comment inst = new Comment();
                // getString throws JSONException when the key is absent, so a record without
                // createdAt or updatedAt fails conversion, while the fields below fall back to
                // defaults.
                inst.setCreatedAt(PoetUtils.stringToDate(object.getString("createdAt")));
                inst.setUpdatedAt(PoetUtils.stringToDate(object.getString("updatedAt")));
                // optString gives an empty string for a missing key and optBoolean gives false, so
                // an incomplete record still produces a Comment with those values.
                inst.setObjectId(object.optString("objectId"));
                inst.setUserId(object.optString("userId"));
                inst.setShuoId(object.optString("shuoId"));
                inst.setZan(object.optBoolean("zan"));
                inst.setRead(object.optBoolean("read"));
                inst.setContent(object.optString("content"));
                return inst;
            }
        });
    }

    /**
     * next delegates each element to parseComment, which calls fromJSONObject. Array items are
     * therefore read by exactly the same rules as a single object, including its date
     * requirements.
     */
    public static List<Comment> fromJSONArray(JSONArray json) throws HermsException {

        return new JSONIterator<Comment>(json).each(new JSONIterator.EachIterator() {
            public Comment parseComment(JSONObject jsonObject) throws HermsException {
                return Comment.fromJSONObject(jsonObject);
            }

            @Override
            public Object next(JSONObject object) throws HermsException {
                return parseComment(object);
            }
        }).toList();
    }

    /**
     * Fields print in a fixed order, with string fields wrapped in single quotes. A null field
     * prints as null, e.g. objectId='null'.
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder("Comment{");
        builder.append("createdAt=").append(createdAt);
        builder.append(", updatedAt=").append(updatedAt);
        builder.append(", objectId='").append(objectId).append('\'');
        builder.append(", userId='").append(userId).append('\'');
        builder.append(", content='").append(content).append('\'');
        builder.append(", shuoId='").append(shuoId).append('\'');
        builder.append(", zan=").append(zan);
        builder.append(", read=").append(read);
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShuoId() {
        return shuoId;
    }

    public void setShuoId(String shuoId) {
        this.shuoId = shuoId;
    }

    public boolean isZan() {
        return zan;
    }

    public void setZan(boolean zan) {
        this.zan = zan;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
