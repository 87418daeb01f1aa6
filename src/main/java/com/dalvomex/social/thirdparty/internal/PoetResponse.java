/*
 * Holds an HTTP reply as status, headers and an in-memory body, as a stream, or as a stored
 * PoetException, depending on the constructor used; fields a constructor does not take stay null
 * or 0. isSuccessful judges the status code, parseResponse decodes the body as UTF-8 text into the
 * requested type, and validate reads the errorCode and errorMessage fields that PoetRestClient
 * also uses.
 */
package com.dalvomex.social.thirdparty.internal;

import com.dalvomex.social.HermsException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoetResponse {
    private InputStream inputStream;
    private int statusCode;
    private String reason;
    private int totalSize;
    private String contentType;
    private Map<String, String> headers;
    private byte[] rawBody;
    private PoetException exception;

    /**
     * Carries only the failure; the status code stays 0, so isSuccessful is false.
     */
    public PoetResponse(PoetException exception) {
        this.exception = exception;
    }

    public PoetResponse(InputStream inputStream, int statusCode, String reason, int totalSize, String contentType, Map<String, String> headers) {
        this.inputStream = inputStream;
        this.statusCode = statusCode;
        this.reason = reason;
        this.totalSize = totalSize;
        this.contentType = contentType;
        this.headers = headers;
    }

    public PoetResponse(byte[] rawBody, int statusCode, String reason, int totalSize, String contentType, Map<String, String> headers) {
        this.rawBody = rawBody;
        this.statusCode = statusCode;
        this.reason = reason;
        this.totalSize = totalSize;
        this.contentType = contentType;
        this.headers = headers;
    }

    public PoetResponse(byte[] rawBody, int statusCode, Map<String, String> headers) {
        this.rawBody = rawBody;
        this.statusCode = statusCode;
        this.headers = headers;
    }

    public PoetResponse(int statusCode, String reason, int totalSize, String contentType, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.reason = reason;
        this.totalSize = totalSize;
        this.contentType = contentType;
        this.headers = headers;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getReason() {
        return reason;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public PoetException getException() {
        return exception;
    }

    /**
     * 2xx codes and 304 count as success; e.g. 204 and 304 pass, 302 and 404 do not.
     */
    public boolean isSuccessful() {
        return (200 <= statusCode && statusCode < 300) || 304 == statusCode;
    }

    /**
     * Supports JSONObject, JSONArray, String and Void; any other class throws RuntimeException
     * after the body is decoded.
     */
    public <T> T parseResponse(Class<T> clazz) throws JSONException, HermsException {
        String responseAsString;
        try {
            responseAsString = new String(rawBody, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            responseAsString = new String(rawBody);
        }

        if (clazz == JSONObject.class) {
            return (T) new JSONObject(responseAsString);
        } else if (clazz == JSONArray.class) {
            try {
                return (T) new JSONArray(responseAsString);
            } catch (JSONException e) {
                HermsException exception = validate(new JSONObject(responseAsString));
                if (null != exception) {
                    throw exception;
                }
                throw e;
            }
        } else if(clazz == String.class) {
            return (T) responseAsString;
        } else if(clazz == Void.class) {
            return null;
        }

        throw new RuntimeException("Unable to parse response with the specified Class.");
    }

    /**
     * Decodes at most the first 200 bytes, e.g. 200 of a 500-byte body; a multi-byte UTF-8
     * character cut at that limit decodes as a replacement character.
     */
    public String getResponseAsString() {
        if (null == rawBody) {
            return null;
        }
        int length = rawBody.length;
        final int MAX_BODY = 200;
        if (length > MAX_BODY) {
            length = MAX_BODY;
        }
        try {
            return new String(rawBody, 0, length, "UTF-8");
        } catch (Exception e) {
            return new String(rawBody, 0, length);
        }
    }

    /**
     * Needs both keys; an errorCode of 0, or one optInt cannot read as a number, means no error,
     * while a non-zero code becomes a HermsException with that message.
     */
    public static HermsException validate(JSONObject json) {
        if (json.has("errorMessage") && json.has("errorCode")) {
            try {
                if (0 == json.optInt("errorCode")) {
                    return null;
                }
                int errorCode = json.getInt("errorCode");
                String errorMessage = json.getString("errorMessage");
                return new HermsException(errorCode, errorMessage);
            } catch (JSONException e) {
                return new HermsException(e);
            }
        }
        return null;
    }
}
