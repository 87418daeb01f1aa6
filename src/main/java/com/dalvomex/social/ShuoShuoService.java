/*
 * Sends the social server's shuo (post) calls and returns the server's parsed JSON. Most methods
 * assert their required arguments, build a JSON body or URL under baseUrl, attach
 * RequestAuth.buildHeaders and send it through the shared PoetRestClient. Creating a post with
 * files and downloading a photo instead use the OkHttpClient directly: the first for a multipart
 * form, the second to stream bytes into a file. These direct requests carry only the app id and
 * sign headers, never the session token. Every failure leaves as a HermsException.
 */
package com.dalvomex.social;

import android.webkit.MimeTypeMap;

import com.dalvomex.social.entity.Constraint;
import com.dalvomex.social.entity.ShuoShuo;
import com.dalvomex.social.entity.UploadedFile;
import com.dalvomex.social.thirdparty.internal.JSONBuilder;
import com.dalvomex.social.thirdparty.internal.PoetRequest;
import com.dalvomex.social.thirdparty.internal.PoetResponse;
import com.dalvomex.social.thirdparty.internal.PoetRestClient;
import com.dalvomex.social.thirdparty.internal.PoetUtils;
import com.dalvomex.social.thirdparty.internal.ProgressCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Represents a general shuo shuo service.</p>
 *
 */
public class ShuoShuoService extends Service{

    private String baseUrl;

    /**
     * Sends the JSON calls, which always carry the headers from RequestAuth.buildHeaders.
     */
    private PoetRestClient client;

    /**
     * Used only for the multipart upload and the streamed download, which need raw OkHttp bodies.
     */
    private OkHttpClient httpClient;

    /**
     * The timeout is in milliseconds and applies to connecting and reading; no write timeout is
     * set here.
     */
    public ShuoShuoService(String baseUrl, long timeout) {
        this.baseUrl = baseUrl;
        this.client = new PoetRestClient();
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Builds a multipart form with userId, one "file" part per uploaded file and the optional text
     * fields, then posts it with the signed headers and parses the body on success.
     */
    public JSONObject createShuoShuo(ShuoShuo shuo) throws HermsException {
        PoetUtils.assertNotNull(shuo, "ShuoShuo");
        PoetUtils.assertNotNull(shuo.getUserId(), "userId");

        String url = String.format("%s/maxsocial/shuo", baseUrl);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("userId", shuo.getUserId());
        if (null != shuo.getUploadedFiles()) {
            // Each part is renamed to its array index plus an extension, so the server never sees
            // the caller's file name.
            for (int i = 0; i < shuo.getUploadedFiles().length; i++) {
                UploadedFile file = shuo.getUploadedFiles()[i];
                String fileName = file.getFileName();
                String mimeType = null;
                // A part with no name is labelled ".png", but its content type stays octet-stream
                // because mimeType is still null here.
                if (null == fileName) {
                    fileName = i + ".png";

                } else {
                    // With no dot, lastIndexOf gives -1 and the whole name becomes the extension:
                    // "photo" at index 0 gives "0.photo" and an octet-stream type. "dir/cat.jpg"
                    // at index 2 gives extension "jpg", the jpg MIME type and the part name
                    // "2.jpg".
                    String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    fileName = i + "." + extension;
                }

                if (mimeType == null) {
                    mimeType = "application/octet-stream";
                }

                // In-memory bytes take priority; the path in getFileName is read only when getData
                // is null.
                if (null != file.getData()) {
                    builder.addFormDataPart("file", fileName,
                            RequestBody.create(MediaType.parse(mimeType), file.getData()));
                } else {
                    File upFile = new File(file.getFileName());
                    // A path that does not exist stops the whole upload before any request is
                    // sent.
                    if (!upFile.exists()) {
                        throw new HermsException(new FileNotFoundException());
                    }
                    builder.addFormDataPart("file", fileName,
                            RequestBody.create(MediaType.parse(mimeType), upFile));
                }
            }
        }
        if (shuo.getContent() != null) {
            builder.addFormDataPart("content", shuo.getContent());
        }
        if (shuo.getLink() != null) {
            builder.addFormDataPart("link", shuo.getLink());
        }
        // -1 marks an unset coordinate, so that exact value is never sent; any other value, such
        // as 0.0, is sent.
        if (shuo.getLatitude() != -1) {
            builder.addFormDataPart("latitude", shuo.getLatitude() + "");
        }
        if (shuo.getLongitude() != -1) {
            builder.addFormDataPart("longitude", shuo.getLongitude() + "");
        }
        if (shuo.getTags() != null) {
            builder.addFormDataPart("tags", shuo.getTags().toString());
        }
        if (shuo.getShare() != null) {
            builder.addFormDataPart("share", shuo.getShare().toString());
        }
        // friendCircle is always sent, as "true" or "false".
        builder.addFormDataPart("friendCircle", shuo.isFriendCircle() + "");

        // The headers are added by hand rather than through buildHeaders, so no session token is
        // sent.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("X-ML-AppId", RequestAuth.getAppId())
                .addHeader("X-ML-Request-Sign", RequestAuth.createRequestSign())
                .post(builder.build())
                .build();

        ResponseBody body = null;

        // Because the catch wraps every Exception, a HermsException thrown inside the try,
        // including the "Upload failed." one, is wrapped again in a new HermsException.
        try {
            Response response = httpClient.newCall(request).execute();
            // The error body goes to checkResponse first; if that returns normally, the generic
            // failure is thrown.
            if (!response.isSuccessful()) {
                if (response.body() != null) {
                    String responseBody = response.body().string();
                    checkResponse(new JSONObject(responseBody));
                }
                throw new HermsException("Upload failed.");
            }
            body = response.body();
            // The body is read fully into bytes before parsing, and the finally block then closes
            // it.
            PoetResponse poetResponse = new PoetResponse(body.bytes(), response.code(), null);
            return poetResponse.parseResponse(JSONObject.class);
        } catch (Exception e) {
            throw new HermsException(e);
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    /**
     * The objectId goes into the URL path as given, so it must not be null.
     */
    public JSONObject getShuoShuo(String objectId) throws HermsException {
        PoetUtils.assertNotNull(objectId, "objectId");
        String url = String.format("%s/maxsocial/shuo/objectId/%s", baseUrl, objectId);
        PoetRequest request = PoetRequest.newBuilder()
                .url(url)
                .get()
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }

    public JSONObject deleteShuoShuo(String objectId) throws HermsException {
        PoetUtils.assertNotNull(objectId, "objectId");
        String url = String.format("%s/maxsocial/shuo/objectId/%s", baseUrl, objectId);
        PoetRequest request = PoetRequest.newBuilder()
                .url(url)
                .delete()
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }

    /**
     * Both flags and all constraint fields are sent even when zero or false. mine is sent as
     * "black" and myzan as "zan". A null constraint falls back to Constraint.defaultConstraint.
     */
    public JSONObject getShuoShuoList(String userId, Constraint constraint, boolean mine, boolean myzan)
            throws HermsException {
        PoetUtils.assertNotNull(userId, "userId");

        if (null == constraint) {
            constraint = Constraint.defaultConstraint();
        }

        String url = String.format("%s/maxsocial/shuo/list", baseUrl);
        JSONObject params = new JSONBuilder()
                .putAlways("userId", userId)
                .putAlways("black", mine)
                .putAlways("zan", myzan)
                .putAlways("pageId", constraint.getPage())
                .putAlways("sort", constraint.getSort())
                .putAlways("asc", constraint.isAsc())
                .build();
        PoetRequest request = PoetRequest.newBuilder()
                .url(url)
                .post(params)
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }

    /**
     * userId and objectId are placed directly into the query string, and the server's reply is
     * expected as a JSON array.
     */
    public JSONArray getPhotoList(String userId, String objectId) throws HermsException {
        PoetUtils.assertNotNull(userId, "userId");
        PoetUtils.assertNotNull(objectId, "objectId");

        String url = String.format(
                "%s/maxsocial/shuo/photoslist?userId=%s&objectId=%s",
                baseUrl, userId, objectId);
        PoetRequest request = PoetRequest.newBuilder()
                .url(url)
                .get()
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONArray(request);
    }

    /**
     * Posts a JSON request naming the photo and streams the response body into targetFilePath,
     * reporting progress through progressCallback.
     */
    public void downloadPhoto(String userId, String objectId, String fileName, String targetFilePath,
                              final ProgressCallback progressCallback)
            throws HermsException {

        PoetUtils.assertNotNull(userId, "userId");
        PoetUtils.assertNotNull(objectId, "objectId");
        PoetUtils.assertNotNull(fileName, "fileName");

        // Only the last path segment is sent: "a/b/c.jpg" becomes "c.jpg".
        if (fileName.contains("/")) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }

        String url = String.format("%s/maxsocial/shuo/download", baseUrl);
        JSONObject params = new JSONBuilder()
                .putAlways("userId", userId)
                .putAlways("objectId", objectId)
                .putAlways("fileName", fileName)
                .build();

        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), params.toString());
        // As in createShuoShuo, only the app id and sign headers are sent.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("X-ML-AppId", RequestAuth.getAppId())
                .addHeader("X-ML-Request-Sign", RequestAuth.createRequestSign())
                .post(requestBody)
                .build();
        ResponseBody body = null;

        try {
            Response response = httpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                if (response.body() != null) {
                    // body is assigned before reading so that the finally block closes it even on
                    // this failure path.
                    body = response.body();
                    String responseBody = body.string();
                    checkResponse(new JSONObject(responseBody));
                }
                throw new HermsException("Download failed.");
            }

            body = response.body();
            InputStream in = body.byteStream();
            // Creating the stream creates or overwrites the target file.
            OutputStream out = new FileOutputStream(targetFilePath);

            // OkHttp reports contentLength as -1 when the length is unknown; that value is passed
            // unchanged to pipe.
            PoetUtils.pipe(in, out, response.body().contentLength(), true, progressCallback);
        } catch (Exception e) {
            throw new HermsException(e);
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    /**
     * Sends a DELETE request whose body is JSON; it goes through PoetRequest.Body.from, because
     * the delete builder does not take the JSON object directly.
     */
    public JSONObject deletePhoto(String userId, String objectId) throws HermsException {
        PoetUtils.assertNotNull(userId, "userId");
        PoetUtils.assertNotNull(objectId, "objectId");

        String url = String.format("%s/maxsocial/shuo/photosdelete", baseUrl);
        JSONObject params = new JSONBuilder()
                .putAlways("userId", userId)
                .putAlways("objectId", objectId)
                .build();
        PoetRequest request = PoetRequest.newBuilder()
                .url(url)
                .delete()
                .body(PoetRequest.Body.from(params))
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }

    /**
     * The coordinates pass through the inherited checkLocation before anything is built. radius is
     * sent as "distance", and the filter object is sent under "tags" through putIfNotNull.
     */
    public JSONObject getNearByShuoshuos(double longitude, double latitude, long radius, JSONObject filter)
            throws HermsException {
        checkLocation(longitude, latitude);

        String url = String.format("%s/maxsocial/shuo/near", baseUrl);
        JSONObject params = new JSONBuilder()
                .putAlways("longitude", longitude)
                .putAlways("latitude", latitude)
                .putAlways("distance", radius)
                .putIfNotNull("tags", filter)
                .build();
        PoetRequest request = PoetRequest.newBuilder()
                .url(url)
                .post(params)
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }

    /**
     * Unlike getShuoShuoList, page and sort go through putIfNotZero here, while asc is always sent
     * and the constraint's tags are added through putIfNotNull.
     */
    public JSONObject getLatestShuoShuo(Constraint constraint) throws HermsException {
        String url = String.format("%s/maxsocial/shuo/latest", baseUrl);

        if (null == constraint) {
            constraint = Constraint.defaultConstraint();
        }

        JSONObject params = new JSONBuilder()
                .putIfNotZero("pageId", constraint.getPage())
                .putIfNotZero("sort", constraint.getSort())
                .putAlways("asc", constraint.isAsc())
                .putIfNotNull("tags", constraint.getTags())
                .build();
        PoetRequest request = PoetRequest.newBuilder()
                .url(url)
                .post(params)
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }

    /**
     * Uses the same constraint handling as getLatestShuoShuo, plus the required userId and no
     * tags.
     */
    public JSONObject getFriendCycleShuoShuo(String userId, Constraint constraint)
            throws HermsException {
        PoetUtils.assertNotNull(userId, "userId");

        String url = String.format("%s/maxsocial/shuo/friendCircle", baseUrl);
        if (null == constraint) {
            constraint = Constraint.defaultConstraint();
        }

        JSONObject params = new JSONBuilder()
                .putIfNotZero("pageId", constraint.getPage())
                .putIfNotZero("sort", constraint.getSort())
                .putAlways("asc", constraint.isAsc())
                .putAlways("userId", userId)
                .build();
        PoetRequest request = PoetRequest.newBuilder()
                .url(url)
                .post(params)
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }
}
