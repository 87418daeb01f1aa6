/*
 * Runs a PoetRequest synchronously through OkHttp and turns the reply into a PoetResponse. execute
 * converts the request with buildRequest, blocks on the call, then copies headers, status code and
 * the whole body through toPoetResponse. Network and body-read failures come out as
 * HermsException. getInstance builds a new client with 15-second connect and read timeouts on
 * every call, so no client is shared between requests.
 */
package com.dalvomex.social.thirdparty.internal;

import com.dalvomex.social.HermesLog;
import com.dalvomex.social.HermsException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

class PoetHttpClient {
    private OkHttpClient client;

    private PoetHttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(1000 * 15, TimeUnit.MILLISECONDS)
                .readTimeout(1000 * 15, TimeUnit.MILLISECONDS)
                .build();
    }

    public static PoetHttpClient getInstance() {
        return new PoetHttpClient();
    }

    /**
     * Blocks the calling thread until the server replies or a timeout or I/O error occurs.
     */
    public PoetResponse execute(PoetRequest request) throws HermsException {
        Request okRequest = buildRequest(request);
        Call call = client.newCall(okRequest);
        Response okResponse;
        try {
            okResponse = call.execute();
        } catch (IOException e) {
            throw new HermsException(e);
        }

        return toPoetResponse(okResponse);
    }

    Request buildRequest(PoetRequest request) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(request.getUrl());

        // Each map entry becomes one header line; the map holds one value per name.
        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }

        RequestBody requestBody = null;
        if (request.getBody() != null) {
            requestBody = RequestBody.create(MediaType.parse(request.getBody().getContentType()), request.getBodyAsString());
        }

        // A request without a body passes null here, as GET needs; OkHttp's method check rejects a
        // body on GET and requires one on POST.
        requestBuilder.method(request.getMethodAsString(), requestBody);
        return requestBuilder.build();
    }

    PoetResponse toPoetResponse(Response okResponse) throws HermsException {
        Map<String, String> headers = new HashMap<String, String>();
        // Repeated headers collapse to one entry, since header(name) returns a single value per
        // name.
        for (String name : okResponse.headers().names()) {
            headers.put(name, okResponse.header(name));
        }

        byte[] rawBody = null;
        ResponseBody okBody = okResponse.body();
        if (okBody != null) {
            try {
                // bytes() reads the whole body into memory. If reading fails, the error is logged
                // and thrown.
                rawBody = okBody.bytes();
            } catch (IOException e) {
                HermesLog.e("[PoetHttpClient]", e);
                throw new HermsException(e);
            }
        }

        // This constructor leaves reason and content type null and total size 0.
        return new PoetResponse(rawBody, okResponse.code(), headers);
    }
}
