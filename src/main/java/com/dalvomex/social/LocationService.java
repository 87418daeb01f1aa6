/*
 * Sends the location REST requests. createLocation nests the coordinates in a GeoJSON-style Point
 * object under location, while the nearby search sends longitude, latitude and distance as flat
 * body fields. Lookups by id or user put that value in the URL path. The two list endpoints return
 * JSONArray and the others JSONObject. Every request carries RequestAuth headers and runs
 * synchronously on the calling thread.
 */
package com.dalvomex.social;

import com.dalvomex.social.thirdparty.internal.JSONBuilder;
import com.dalvomex.social.thirdparty.internal.PoetRequest;
import com.dalvomex.social.thirdparty.internal.PoetRestClient;
import com.dalvomex.social.thirdparty.internal.PoetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationService extends Service {

    private String baseUrl;
    private PoetRestClient restClient;

    public LocationService(String server) {
        this.baseUrl = server;
        this.restClient = new PoetRestClient();
    }

    /**
     * 插入更新位置 type:"Point",coordinates : [39,40]经伟度数组
     *
     * @param uid       用户ID
     * @param longitude 经度
     * @param latitude  纬度
     */
    public JSONObject createLocation(String uid, double longitude,
                                     double latitude) throws HermsException {
        // The coordinates are checked before the uid, so bad coordinates are reported even when
        // uid is also null.
        checkLocation(longitude, latitude);
        PoetUtils.assertNotNull(uid, EntityFields.USER_ID);
        String url = String.format("%s/maxsocial/location", baseUrl);
        // Longitude is passed first, matching the longitude-then-latitude order of a GeoJSON
        // Point.
        JSONObject location = new JSONBuilder()
                .putAlways("type", "Point")
                .putAlways(EntityFields.COORDINATES, PoetUtils.convertToJSONArray(longitude, latitude))
                .build();
        // The Point object goes under the location key next to userId.
        JSONObject body = new JSONBuilder()
                .putAlways(EntityFields.USER_ID, uid)
                .putAlways(EntityFields.LOCATION, location).build();
        PoetRequest request = PoetRequest.newBuilder().url(url).post(body)
                .headers(RequestAuth.buildHeaders()).build();
        return restClient.requestJSONObject(request);
    }

    /**
     * 查询附近的地址
     *
     * @param uid       用户ID
     * @param longitude 经度
     * @param latitude  纬度
     * @param distance  距离
     */
    public JSONArray getNearByLocations(String uid, double longitude,
                                        double latitude, double distance) throws HermsException {
        checkLocation(longitude, latitude);
        PoetUtils.assertNotNull(uid, EntityFields.USER_ID);
        String url = String.format("%s/maxsocial/location/near", baseUrl);
        // Unlike createLocation, the position is sent as separate fields, not as a Point.
        JSONObject body = new JSONBuilder()
                .putAlways(EntityFields.USER_ID, uid)
                .putAlways(EntityFields.LONGITUDE, longitude)
                .putAlways(EntityFields.LATITUDE, latitude)
                .putAlways(EntityFields.DISTANCE, distance).build();
        PoetRequest request = PoetRequest.newBuilder().url(url).post(body)
                .headers(RequestAuth.buildHeaders()).build();
        // Parsed as an array, because the nearby reply is a list rather than an object.
        return restClient.requestJSONArray(request);
    }

    /**
     * 根据locaId查询地址
     *
     * @param locaId 位置ID
     */
    public JSONObject getLocation(String locaId) throws HermsException {
        PoetUtils.assertNotNull(locaId, EntityFields.OBJECT_ID);
        // The id is inserted into the path as given, without URL encoding.
        String url = String.format("%s/maxsocial/location/objectId/%s", baseUrl, locaId);
        PoetRequest request = PoetRequest.newBuilder().url(url).get()
                .headers(RequestAuth.buildHeaders()).build();
        return restClient.requestJSONObject(request);
    }

    /**
     * 删除地址
     *
     * @param locaId 位置ID
     */
    public JSONObject deleteLocation(String locaId) throws HermsException {
        PoetUtils.assertNotNull(locaId, EntityFields.OBJECT_ID);
        // Same URL as getLocation; only the HTTP method differs.
        String url = String.format("%s/maxsocial/location/objectId/%s", baseUrl, locaId);
        PoetRequest request = PoetRequest.newBuilder().url(url).delete()
                .headers(RequestAuth.buildHeaders()).build();
        return restClient.requestJSONObject(request);
    }

    /**
     * 根据用户ID查询地址列表
     *
     * @param uid 用户ID
     */
    public JSONArray getLocationByUserId(String uid) throws HermsException {
        PoetUtils.assertNotNull(uid, EntityFields.USER_ID);
        // The uid goes into the path as given; the reply is an array of that user's locations.
        String url = String.format("%s/maxsocial/location/userId/%s", baseUrl, uid);
        PoetRequest request = PoetRequest.newBuilder().url(url).get()
                .headers(RequestAuth.buildHeaders()).build();
        return restClient.requestJSONArray(request);
    }
}
