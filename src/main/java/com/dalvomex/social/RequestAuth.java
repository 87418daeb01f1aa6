/*
 * Keeps the app credentials in static fields and turns them into request headers. configure stores
 * the app id and key. buildHeaders returns a new map holding the app id and a timestamped
 * signature, plus the session token once sessionToken is non-null. getAppId and createRequestSign
 * give the same values to callers that build their own requests, so configure has to run before
 * any of them.
 */
package com.dalvomex.social;

import com.dalvomex.social.thirdparty.internal.PoetUtils;

import java.util.HashMap;
import java.util.Map;

class RequestAuth {

    static String sessionToken;

    private static String appId;

    private static String appKey;

    static void configure(String appId, String appKey) {
        RequestAuth.appId = appId;
        RequestAuth.appKey = appKey;
    }

    static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        putSignedHeaders(headers, appId, appKey);
        if (sessionToken != null)
            headers.put("X-ML-Session-Token", sessionToken);
        return headers;
    }

    private static void putSignedHeaders(Map<String, String> headers, String appId, String appKey) {
        // The clock is read on every call, so each request gets a new sign: for time 42 and key k
        // the header is encode("42k") followed by ",42".
        long time = System.currentTimeMillis();
        String signature = PoetUtils.encode(time + appKey);
        String signed = signature + "," + time;
        headers.put("X-ML-AppId", appId);
        headers.put("X-ML-Request-Sign", signed);
    }

    static String getAppId() {
        return appId;
    }

    static String createRequestSign() {
        long time = System.currentTimeMillis();
        String signature = PoetUtils.encode(time + appKey);
        return signature + "," + time;
    }
}
