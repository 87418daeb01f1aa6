/*
 * Holds one post record (author, text, link, location, photo paths, tags, uploads) and turns
 * server JSON into ShuoShuo objects. fromJSONObject fills a new instance through a JSONConvertor
 * callback, and applyLocation reads coordinates from a location array. fromJSONArray runs each
 * array element through fromJSONObject using a JSONIterator. The class is Serializable, so tags
 * are held as text and turned back into a JSONObject by getTags.
 */
package com.dalvomex.social.entity;

import com.dalvomex.social.HermsException;
import com.dalvomex.social.thirdparty.internal.JSONBuilder;
import com.dalvomex.social.thirdparty.internal.JSONConvertor;
import com.dalvomex.social.thirdparty.internal.JSONIterator;
import com.dalvomex.social.thirdparty.internal.PoetUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuoShuo implements Serializable {

    private Date                        createdAt;
    private Date                        updatedAt;
    private String                      objectId;

    private String                      userId;

    private String                      link;
    private String                      content;
    /**
     * Both coordinates start at -1 and keep that value when the parsed JSON has no location array.
     */
    private double                      latitude = -1;
    private double                      longitude = -1;
    private boolean                     friendCircle;

    private List<String>                photoPath;

    /**
     * Kept as JSON text, since JSONObject is not Serializable.
     */
    private String                      tags;
    /**
     * A Boolean rather than a boolean, so it stays null until setShare is called; parsing never
     * sets it.
     */
    private Boolean                     share;

    private UploadedFile[]              uploadedFiles;

    public ShuoShuo() {
        super();
    }

    public ShuoShuo(String userId) {
        this.userId = userId;
    }

    public static ShuoShuo fromJSONObject(JSONObject json) throws HermsException {

        return new JSONConvertor<ShuoShuo>(json).execute(new JSONConvertor.Convertor() {
            // Parsing sets only dates, ids, photo paths, link, content and location. friendCircle,
            // tags, share and uploadedFiles keep their defaults of false, null, null and null.
            public ShuoShuo parseShuoShuo(JSONObject jsonObject) throws JSONException {

                ShuoShuo shuo = new ShuoShuo();
                // Unlike Comment, dates are read with optString, so a missing key hands
                // stringToDate an empty string instead of failing in getString.
                shuo.setCreatedAt(PoetUtils.stringToDate(jsonObject.optString("createdAt")));
                shuo.setUpdatedAt(PoetUtils.stringToDate(jsonObject.optString("updatedAt")));
                shuo.setUserId(jsonObject.optString("userId"));
                shuo.setObjectId(jsonObject.optString("objectId"));
                shuo.setPhotoPath(PoetUtils.convertJSONArrayToStringList(jsonObject.optJSONArray("photopath")));
                shuo.setLink(jsonObject.optString("link"));
                shuo.setContent(jsonObject.optString("content"));

                shuo.applyLocation(jsonObject);

                return shuo;
            }

            @Override
            public Object convert(JSONObject object) throws JSONException {
                return parseShuoShuo(object);
            }
        });
    }

    /**
     * The array holds longitude first, then latitude, e.g. [116.4, 39.9] gives longitude 116.4 and
     * latitude 39.9. optDouble yields NaN for a missing or non-numeric index, so a one-element
     * array leaves latitude NaN rather than -1.
     */
    private void applyLocation(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("location");
        if (jsonArray != null) {
            setLongitude(jsonArray.optDouble(0));
            setLatitude(jsonArray.optDouble(1));
        }
    }

    public static List<ShuoShuo> fromJSONArray(JSONArray json) throws HermsException {
        return new JSONIterator<ShuoShuo>(json).each(new JSONIterator.EachIterator() {
            // Each element goes through fromJSONObject, so list items follow the same defaults and
            // location rules as a single post.
            public ShuoShuo parseShuoShuo(JSONObject jsonObject) throws HermsException {
                return ShuoShuo.fromJSONObject(jsonObject);
            }

            @Override
            public Object next(JSONObject object) throws HermsException {
                return parseShuoShuo(object);
            }
        }).toList();
    }

    /**
     * tags and share are left out of the text. Arrays.toString prints each uploaded file and gives
     * null for a null array.
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder("ShuoShuo{");
        builder.append("createdAt=").append(createdAt);
        builder.append(", updatedAt=").append(updatedAt);
        builder.append(", objectId='").append(objectId).append('\'');
        builder.append(", userId='").append(userId).append('\'');
        builder.append(", link='").append(link).append('\'');
        builder.append(", content='").append(content).append('\'');
        builder.append(", latitude=").append(latitude);
        builder.append(", longitude=").append(longitude);
        builder.append(", friendCircle=").append(friendCircle);
        builder.append(", photoPath=").append(photoPath);
        builder.append(", uploadedFiles=").append(Arrays.toString(uploadedFiles));
        builder.append('}');

        return builder.toString();
    }

    public UploadedFile[] getUploadedFiles() {
        return uploadedFiles;
    }

    public void setUploadedFiles(UploadedFile[] uploadedFiles) {
        this.uploadedFiles = uploadedFiles;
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isFriendCircle() {
        return friendCircle;
    }

    public void setFriendCircle(boolean friendCircle) {
        this.friendCircle = friendCircle;
    }

    public JSONObject getTags() {
        // Changes made to the returned object never reach the stored text unless it is passed back
        // through setTags.
        return null == tags ? null : JSONBuilder.wrap(tags).build();
    }

    public void setTags(JSONObject tags) {
        // Only the JSON text is kept, so later changes to the caller's object are not seen here.
        // Passing null clears the tags.
        this.tags = null == tags ? null : tags.toString();
    }

    public Boolean getShare() {
        return share;
    }

    public void setShare(Boolean share) {
        this.share = share;
    }

    public List<String> getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(List<String> photoPath) {
        this.photoPath = photoPath;
    }
}
