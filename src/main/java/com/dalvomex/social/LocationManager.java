/*
 * Exposes location operations as asynchronous calls. Each public method submits a task to the
 * executor; the task calls LocationService synchronously and posts the outcome to the DataHandler
 * on the constructor's Handler. Single and list lookups are checked for emptiness first, so an
 * empty array or an empty object reaches onError with code 101 instead of onSuccess. Creation
 * passes back only the objectId taken from the reply.
 */
package com.dalvomex.social;

import android.os.Handler;

import com.dalvomex.social.entity.Location;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地理位置管理类
 */
public class LocationManager extends Manager {

    private LocationService locationService;
    private ExecutorService executor;
    private Handler handler;

    /**
     * MLHermes.initialize creates it with the main-looper Handler and the single executor it also
     * gives the other managers.
     */
    LocationManager(String server, Handler handler, ExecutorService executorService) {
        this.locationService = new LocationService(server);
        this.handler = handler;
        this.executor = executorService;
    }

    /**
     * 创建或更新位置，返回接口响应中的objectId
     *
     * @param uid         用户ID
     * @param longitude   经度
     * @param latitude    纬度
     * @param dataHandler 数据
     */
    public void createOrUpdateLocation(final String uid, final double longitude,
                                       final double latitude, final DataHandler<String> dataHandler) {
        // The coordinate and uid checks run inside the service on the executor thread, so a
        // rejection raised as HermsException arrives through onError, not as an exception from
        // this method.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = locationService.createLocation(uid, longitude, latitude);
                    // optString gives an empty string rather than null when objectId is absent, so
                    // onSuccess still runs.
                    dataHandler.postResponse(handler, response.optString(EntityFields.OBJECT_ID), null);
                } catch (HermsException e) {
                    dataHandler.postResponse(handler, null, e);
                }
            }
        });
    }

    /**
     * 查询附近的位置
     *
     * @param uid         用户ID
     * @param longitude   经度
     * @param latitude    纬度
     * @param distance    距离
     * @param dataHandler 数据
     */
    public void getNearbyLocation(final String uid, final double longitude,
                                  final double latitude, final double distance,
                                  final DataListHandler<Location> dataHandler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray = locationService.getNearByLocations(uid, longitude, latitude, distance);
                    // No nearby matches is reported as error 101 "Object not found." rather than
                    // as an empty list.
                    checkArrayNotEmpty(jsonArray);
                    dataHandler.postResponse(handler, Location.fromJSONArray(jsonArray), null);
                } catch (HermsException e) {
                    dataHandler.postResponse(handler, null, e);
                }
            }
        });
    }

    /**
     * 根据locationId查询地理位置
     *
     * @param locationId  位置ID
     * @param dataHandler 数据
     */
    public void getLocation(final String locationId, final DataHandler<Location> dataHandler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = locationService.getLocation(locationId);
                    // A reply object with no keys counts as not found.
                    checkNotEmpty(response);
                    dataHandler.postResponse(handler, Location.fromJSONObject(response), null);
                } catch (HermsException e) {
                    dataHandler.postResponse(handler, null, e);
                }
            }
        });
    }

    /**
     * 删除位置
     *
     * @param locationId  位置ID
     * @param dataHandler 数据
     */
    public void deleteLocation(final String locationId, final DataHandler<Void> dataHandler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reply is ignored; success means only that no HermsException was thrown.
                    locationService.deleteLocation(locationId);
                    dataHandler.postResponse(handler, null, null);
                } catch (HermsException e) {
                    dataHandler.postResponse(handler, null, e);
                }
            }
        });
    }

    /**
     * 根据用户ID查询地址列表
     *
     * @param uid         用户ID
     * @param dataHandler 数据
     */
    public void getLocationByUser(final String uid, final DataListHandler<Location> dataHandler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray = locationService.getLocationByUserId(uid);
                    // A user with no stored locations gets error 101 through onError.
                    checkArrayNotEmpty(jsonArray);
                    dataHandler.postResponse(handler, Location.fromJSONArray(jsonArray), null);
                } catch (HermsException e) {
                    dataHandler.postResponse(handler, null, e);
                }
            }
        });
    }


}
