/*
 * Sends a PoetRequest through a new PoetHttpClient and hands the reply back as a JSONObject, a
 * JSONArray, a String or nothing. A failed status is read as a JSON error object whose errorCode
 * and errorMessage become a HermsException, and a body that does not parse becomes a
 * HermsException naming the parse error. When HermesLog is enabled, request and response are
 * written as debug lines; requestVoid logs only the request, and only on success.
 */
package com.dalvomex.social.thirdparty.internal;

import android.text.TextUtils;

import com.dalvomex.social.HermesLog;
import com.dalvomex.social.HermsException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoetRestClient {

    public JSONObject requestJSONObject(PoetRequest request) throws HermsException {
        PoetResponse response = null;
        try {
            response = PoetHttpClient.getInstance().execute(request);
            // Error bodies come from getResponseAsString, so only the first 200 bytes are parsed;
            // text that is not JSON lands in the catch below, and missing fields give code 0 and
            // an empty message.
            if (!response.isSuccessful()) {
                String errorString = response.getResponseAsString();
                logRequest(request);
                logResponse(errorString, response.getStatusCode());
                JSONObject errorObject = new JSONObject(errorString);
                throw new HermsException(errorObject.optInt("errorCode"), errorObject.optString("errorMessage"));
            } else {
                JSONObject object = response.parseResponse(JSONObject.class);
                logRequest(request);
                logResponse(object.toString(), response.getStatusCode());
                // A number field of 0 in a successful reply is treated as a failed update or
                // delete.
                if (object.has("number")) {
                    if (object.optInt("number") == 0) {
                        throw new HermsException("Object not found for delete or update.");
                    }
                }
                return object;
            }
        } catch (JSONException e) {
            logRequest(request);
            logResponse(response.getResponseAsString(), response.getStatusCode());
            throw new HermsException("Unable to parse the response as JSONObject.\n" + e.getMessage());
        }
    }

    public void requestVoid(PoetRequest request) throws HermsException {
        PoetHttpClient client = PoetHttpClient.getInstance();
        PoetResponse response = client.execute(request);
        if (!response.isSuccessful()) {
            String errorString = response.getResponseAsString();
            // A bare number is the code; otherwise the usual error object is read, as elsewhere.
            JSONObject errorObject = JSONBuilder.wrap(null == errorString ? "" : errorString).build();
            // Up to nine digits with an optional minus always fits an int (999999999 <
            // 2147483647), so Integer.valueOf cannot overflow; e.g. a body of 404 gives code 404.
            if (errorString != null && errorString.matches("-?\\d{1,9}")) {
                throw new HermsException(Integer.valueOf(errorString), "error occurs");
            } else if (errorObject.has("errorCode")) {
                throw new HermsException(errorObject.optInt("errorCode"), errorObject.optString("errorMessage"));
            } else {
                throw new HermsException("Unknown error occurs.");
            }
        } else {
            logRequest(request);
        }
    }

    public String requestString(PoetRequest request) throws HermsException {
        PoetHttpClient client = PoetHttpClient.getInstance();
        PoetResponse response = client.execute(request);
        try {
            if (!response.isSuccessful()) {
                String errorString = response.getResponseAsString();
                logRequest(request);
                logResponse(errorString, response.getStatusCode());
                JSONObject errorObject = new JSONObject(errorString);
                if (errorObject.has("errorCode")) {
                    throw new HermsException(errorObject.optInt("errorCode"), errorObject.optString("errorMessage"));
                } else {
                    throw new HermsException("Unknown error occurs.");
                }
            } else {
                logRequest(request);
                logResponse(response.getResponseAsString(), response.getStatusCode());
                // The success path returns the full decoded body; only the log line sees the
                // 200-byte cut.
                return response.parseResponse(String.class);
            }
        } catch (JSONException e) {
            logRequest(request);
            logResponse(response.getResponseAsString(), response.getStatusCode());
            throw new HermsException("Unable to parse the response as JSONObject.\n" + e.getMessage());
        }
    }

    public JSONArray requestJSONArray(PoetRequest request) throws HermsException {
        PoetHttpClient client = PoetHttpClient.getInstance();
        PoetResponse response = client.execute(request);
        try {
            // A 404 returns null before any parsing; other error statuses are still parsed as an
            // array.
            if (response.getStatusCode() == 404) {
                return null;
            }
            JSONArray array = response.parseResponse(JSONArray.class);
            logRequest(request);
            logResponse(array.toString(), response.getStatusCode());
            return array;
        } catch (JSONException e) {
            // A body of exactly {} is reported as not found rather than as a parse failure, and is
            // thrown before any logging.
            if ("{}".equals(response.getResponseAsString())) {
                throw new HermsException("Object not found.");
            }
            logRequest(request);
            logResponse(response.getResponseAsString(), response.getStatusCode());
            throw new HermsException("Unable to parse the response as JSONArray.\n" + e.getMessage());
        }
    }

    /**
     * Writes at most the first 400 characters of body, then the code unless it is 0; a null or
     * empty body logs only the code.
     */
    private void logResponse(String body, int code) {
        if (!HermesLog.isEnable()) return;

        final String tag = "[PoetRestClient]";
        HermesLog.d(tag, "Receive Response {\n");
        if (TextUtils.isEmpty(body)) {
            if (code != 0) HermesLog.d(tag, "\n\tcode=" + code);
            HermesLog.d(tag, "}");
            return;
        }

        if (body.length() > 400) {
            String result = body.substring(0, 400);
            HermesLog.d(tag, "\n\tresponse=" + result);

            if (code != 0) HermesLog.d(tag, "\n\tcode=" + code);
            HermesLog.d(tag, "\n}");
        } else {
            HermesLog.d(tag, "\n\tresponse=" + body);

            if (code != 0) HermesLog.d(tag, "\n\tcode=" + code);
            HermesLog.d(tag, "\n}");
        }
    }

    /**
     * Logs URL, verb and body text, which is null for a request without a body.
     */
    private void logRequest(PoetRequest request) {
        if (!HermesLog.isEnable()) return;

        final String tag = "[PoetRestClient]";
        HermesLog.d(tag, "Send Request {\n");
        HermesLog.d(tag, "\turl=" + request.getUrl().toString());
        HermesLog.d(tag, "\n\tmethod=" + request.getMethodAsString());
        HermesLog.d(tag, "\n\tbody=" + request.getBodyAsString());
        HermesLog.d(tag, "\n}");
    }
}
