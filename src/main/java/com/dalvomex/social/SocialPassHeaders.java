/*
 * Builds request headers from app credentials kept in static fields. setKeys must run first to
 * store the id and key. Each buildHeaders call then makes a new map holding the app id and a
 * time-stamped sign, plus the session token whenever the shared sessionToken field is non-null.
 */
package com.dalvomex.social;

import com.dalvomex.social.thirdparty.internal.PoetUtils;

import java.util.HashMap;
import java.util.Map;

class SocialPassHeaders {

    private static String appId;
    private static String appKey;

    static String sessionToken;

    static void setKeys(String appId, String appKey) {
        SocialPassHeaders.appId = appId;
        SocialPassHeaders.appKey = appKey;
    }

    static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        putSignedHeaders(headers, appId, appKey);
        if (sessionToken != null) {
            headers.put("X-ML-Session-Token", sessionToken);
        }
        return headers;
    }

    private static void putSignedHeaders(Map<String, String> headers, String appId, String appKey) {
        long timestamp = System.currentTimeMillis();

        // timestamp + appKey is string concatenation, so timestamp 1000 and key k give "1000k".
        // The sign is the encoded form of that text, then a comma, then 1000.
        String encoded = PoetUtils.encode(timestamp + appKey);
        String sign = encoded + "," + timestamp;

        headers.put("X-ML-AppId", appId);
        headers.put("X-ML-Request-Sign", sign);
    }

    static String getAppId() {
        return appId;
    }

    /**
     * Gives the same sign format as putSignedHeaders, with its own fresh timestamp.
     */
    static String buildRequestSign() {
        long timestamp = System.currentTimeMillis();

        String encoded = PoetUtils.encode(timestamp + appKey);
        return encoded + "," + timestamp;
    }
}
