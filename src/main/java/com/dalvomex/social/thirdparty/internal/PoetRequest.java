/*
 * Describes one HTTP request: URL, method code, headers, optional body and connect and read
 * timeouts, all fixed at construction. Callers fill a Builder, which defaults to GET, 20-second
 * timeouts and an empty header map, then call build; the request keeps the header map and body it
 * was given rather than copies. Body turns a JSONObject, a JSONArray or a string map into text
 * with a matching content type, which the request exposes as a string or a UTF-8 stream.
 */
package com.dalvomex.social.thirdparty.internal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP 请求：
 */
public class PoetRequest {
    /**
     * Default for both timeouts in every new Builder: 1000 * 20 = 20000 ms.
     */
    private static int defaultTimeout = 1000 * 20;
    private final Body body;
    private final URL url;
    private final int method;
    private final Map<String, String> headers;
    private final int connectTimeout;
    private final int readTimeout;

    /**
     * Stores the arguments as given; headers is the Builder's own map, not a copy.
     */
    protected PoetRequest(Body body, URL url, int method, Map<String, String> headers, int connectTimeout, int readTimeout) {
        this.body = body;
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Body getBody() {
        return body;
    }

    /**
     * Each call returns a fresh stream over the UTF-8 bytes of the body, so reading one stream
     * does not drain another; no body gives null.
     */
    public InputStream getBodyStream() {
        if (body == null) {
            return null;
        }
        return new ByteArrayInputStream(body.asBytes());
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getMethod() {
        return method;
    }

    /**
     * Maps Method codes to verbs, e.g. 1 gives POST; any code outside 0 to 3 gives UNKNOWN.
     */
    public String getMethodAsString() {
        switch (method) {
            case Method.GET:
                return "GET";
            case Method.POST:
                return "POST";
            case Method.PUT:
                return "PUT";
            case Method.DELETE:
                return "DELETE";
            default:
                return "UNKNOWN";
        }
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public URL getUrl() {
        return url;
    }

    public String getBodyAsString() {
        if (body == null) {
            return null;
        }
        return body.asString();
    }

    /**
     * Request payload held as text plus content type and byte length; the no-argument form and
     * null inputs leave these unset (null, null, 0).
     */
    public static class Body {
        private final static String JSON_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");
        private final static String FORM_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s", "utf-8");
        private int length;
        private String content;
        private String contentType;

        public Body() {
        }

        /**
         * Serialises the object once for content and again for length; e.g. {"a":1} gives that
         * text, the JSON content type and length 7.
         */
        public Body(JSONObject json) {
            if (null == json) {
                return;
            }

            content = json.toString();
            contentType = JSON_CONTENT_TYPE;
            length = json.toString().getBytes().length;
        }

        public Body(JSONArray array) {
            if (null == array) {
                return;
            }

            content = array.toString();
            contentType = JSON_CONTENT_TYPE;
            length = array.toString().getBytes().length;
        }

        /**
         * Joins entries as key=value pairs separated by &, in the map's iteration order and with
         * no percent-encoding; e.g. a=1 and b=2 give a=1&b=2, and a null value is written as the
         * text null.
         */
        public Body(Map<String, String> map) {
            if (null == map) {
                return;
            }

            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.append(entry.getKey()).append("=").append(entry.getValue());
                builder.append("&");
            }
            // Drops the trailing "&" left after the last pair; an empty map gives an empty body.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

            content = builder.toString();
            contentType = FORM_CONTENT_TYPE;
            length = content.getBytes().length;
        }

        public static Body from(JSONObject json) {
            return new Body(json);
        }

        public static Body from(JSONArray array) {
            return new Body(array);
        }

        public static Body from(Map<String, String> map) {
            return new Body(map);
        }

        public String asString() {
            return content;
        }

        /**
         * Always encodes as UTF-8 to match the charset declared in the content type. No content
         * gives no bytes.
         */
        public byte[] asBytes() {
            try {
                return null == content ? new byte[0] : content.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        public String getContentType() {
            return contentType;
        }
    }

    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    /**
     * Collects request settings; every request built from one builder shares its header map and
     * body.
     */
    public static class Builder {
        private Body body;
        private URL url;
        private int method = Method.GET;
        private Map<String, String> headers = new HashMap<String, String>();
        private int connectTimeout = defaultTimeout;
        private int readTimeout = defaultTimeout;

        public Builder() {
        }

        public Builder(URL url) {
            this();
            this.url = url;
        }

        /**
         * Unlike url(String), a malformed address here surfaces as the checked
         * MalformedURLException.
         */
        public Builder(String url) throws MalformedURLException {
            this(new URL(url));
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        /**
         * A malformed address is rethrown as an unchecked RuntimeException.
         */
        public Builder url(String url) {
            try {
                this.url = new URL(url);
                return this;
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }

        }

        public Builder method(int method) {
            this.method = method;
            return this;
        }

        public Builder get() {
            return method(Method.GET);
        }

        public Builder post() {
            return method(Method.POST);
        }

        public Builder post(Body body) {
            post();
            body(body);
            return this;
        }

        /**
         * Wraps the object with Body.from, so a null object still gives a non-null Body with no
         * content.
         */
        public Builder post(JSONObject json) {
            post();
            body(Body.from(json));
            return this;
        }

        public Builder delete() {
            return method(Method.DELETE);
        }

        public Builder put() {
            return method(Method.PUT);
        }

        /**
         * Replaces the whole map and keeps the caller's map, so later addHeader calls write into
         * it; after passing null, addHeader and addHeaders throw NullPointerException.
         */
        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder addHeader(String key, String value) {
            this.headers.put(key, value);
            return this;
        }

        /**
         * Merges into the current map; a key already present takes the new value.
         */
        public Builder addHeaders(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        public Builder body(Body body) {
            this.body = body;
            return this;
        }

        public Builder readTimeout(int timeout) {
            this.readTimeout = timeout;
            return this;
        }

        public Builder connectTimeout(int timeout) {
            this.connectTimeout = timeout;
            return this;
        }

        /**
         * Sets connect and read timeouts to one value, overriding either one set earlier.
         */
        public Builder timeout(int timeout) {
            this.connectTimeout = timeout;
            this.readTimeout = timeout;
            return this;
        }

        public PoetRequest build() {
            return new PoetRequest(body, url, method, headers, connectTimeout, readTimeout);
        }
    }
}
