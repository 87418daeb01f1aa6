/*
 * Runs ShuoShuo requests as tasks and reports back through callbacks; these cover fetching,
 * listing, creating and deleting ShuoShuo objects, their photos, and the friend-circle feed. Each
 * public method queues a Runnable that calls a ShuoShuoService created by this manager and
 * converts the JSON into ShuoShuo, Comment or String objects. The outcome goes to the caller's
 * DataHandler or DataListHandler through postResponse with the stored Handler: data with a null
 * error, or null data with the HermsException. Creation and photo download run on a private pool,
 * photoExecutor, while every other call uses the executor passed in. Overloads without a
 * Constraint or ProgressCallback forward null for it.
 */
package com.dalvomex.social;

import android.os.Handler;

import com.dalvomex.social.entity.Comment;
import com.dalvomex.social.entity.Constraint;
import com.dalvomex.social.entity.ShuoShuo;
import com.dalvomex.social.thirdparty.internal.PoetUtils;
import com.dalvomex.social.thirdparty.internal.ProgressCallback;
import com.dalvomex.social.thirdparty.internal.Triple;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuoShuoManager extends Manager {

    private ShuoShuoService shuoShuoService;
    private Handler         handler;
    /**
     * This pool of three threads is separate from the shared executor, so at most three creates
     * and downloads run at once and they do not wait behind that executor's work.
     */
    private ExecutorService photoExecutor      = Executors.newFixedThreadPool(3);
    private ExecutorService executor;

    /**
     * callTimeout is only forwarded to ShuoShuoService. The handler and executor are used by the
     * tasks below.
     */
    ShuoShuoManager(String serverUrl, Handler handler, ExecutorService executor, long callTimeout) {
        shuoShuoService = new ShuoShuoService(serverUrl, callTimeout);
        this.handler = handler;
        this.executor = executor;
    }

    /**
     * create ShuoShuo
     *
     * @param shuoShuo
     * @param response
     */
    public void createOrUpdateShuoShuo(final ShuoShuo shuoShuo, final DataHandler<String> response) {
        // Runs on photoExecutor, next to downloads, rather than on the shared executor.
        photoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String objectId = null;
                try {
                    JSONObject result = shuoShuoService.createShuoShuo(shuoShuo);
                    // Only the new object's id is handed back. optString does not throw, so a
                    // reply without "objectId" still posts success, carrying the library's default
                    // string.
                    objectId = result.optString("objectId");
                } catch (HermsException e) {
                    response.postResponse(handler, null, e);
                    return;
                }
                response.postResponse(handler, objectId, null);
            }
        });
    }

    /**
     * get ShuoShuo
     *
     * @param shuoShuoId
     * @param response
     */
    public void getShuoShuo(final String shuoShuoId, final DataHandler<ShuoShuo> response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ShuoShuo shuoShuo;
                JSONObject object = null;
                try {
                    object = shuoShuoService.getShuoShuo(shuoShuoId);
                    // checkNotEmpty from Manager runs on the reply before parsing, and any
                    // HermsException it raises is posted like a service error.
                    checkNotEmpty(object);
                    shuoShuo = ShuoShuo.fromJSONObject(object);
                } catch (HermsException e) {
                    response.postResponse(handler, null, e);
                    return;
                }
                response.postResponse(handler, shuoShuo, null);
            }
        });
    }

    /**
     * get ShuoShuoList
     *
     * @param userId
     * @param constraint
     * @param effectiveRange
     * @param includeShielded
     * @param response
     */
    public void getShuoShuoList(final String userId, final Constraint constraint, final boolean effectiveRange,
                                final boolean includeShielded, final DataListHandler<ShuoShuo> response) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<ShuoShuo> shuoShuoList;
                JSONObject jsonObject = null;
                try {
                    jsonObject = shuoShuoService.getShuoShuoList(userId, constraint, effectiveRange, includeShielded);
                    // An empty results array ends in onError 101 through getResultsArray, as in the
                    // other lists.
                    JSONArray result = getResultsArray(jsonObject);
                    shuoShuoList = ShuoShuo.fromJSONArray(result);
                } catch (HermsException e) {
                    response.postResponse(handler, null, e);
                    return;
                }
                response.postResponse(handler, shuoShuoList, null);
            }
        });

    }

    /**
     * get ShuoShuoList
     *
     * @param userId
     * @param effectiveRange
     * @param includeShielded
     * @param response
     */
    public void getShuoShuoList(String userId, boolean effectiveRange, boolean includeShielded,
                                DataListHandler<ShuoShuo> response) {

        // Passes null as the constraint to the full overload.
        getShuoShuoList(userId, null, effectiveRange, includeShielded, response);
    }

    /**
     * get photo list
     *
     * @param userId
     * @param shuoShuoId
     * @param response
     */
    public void getPhotoList(final String userId, final String shuoShuoId, final DataListHandler<String> response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> photoList;
                JSONArray jsonArray = null;
                try {
                    jsonArray = shuoShuoService.getPhotoList(userId, shuoShuoId);
                    try {
                        // The reply is a JSON array of strings. A JSONException during conversion
                        // becomes a HermsException so the outer catch posts it.
                        photoList = PoetUtils.convertJSONArrayToStringList(jsonArray);
                    } catch (JSONException e) {
                        throw new HermsException(e);
                    }
                } catch (HermsException e) {
                    response.postResponse(handler, null, e);
                    return;
                }
                response.postResponse(handler, photoList, null);
            }
        });
    }


    /**
     * get photo file
     *
     * @param userId
     * @param shuoShuoId
     * @param photoUrl
     * @param dirPath
     * @param fileName
     * @param response
     */
    public void downloadPhoto(String userId, String shuoShuoId, String photoUrl, String dirPath, String fileName,
                              DataHandler<Void> response) {

        // Forwards a null ProgressCallback.
        downloadPhoto(userId, shuoShuoId, photoUrl, dirPath, fileName, response, null);
    }

    /**
     * get photo file
     *
     * @param userId
     * @param shuoShuoId
     * @param photoUrl
     * @param dirPath
     * @param fileName
     * @param response
     * @param progressCallback
     */
    public void downloadPhoto(final String userId, final String shuoShuoId, final String photoUrl, final String dirPath, final String fileName,
			final DataHandler<Void> response, final ProgressCallback progressCallback) {
		photoExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The target path is joined with File: dirPath "/sdcard/pics" and fileName
					// "a.jpg" give "/sdcard/pics/a.jpg". progressCallback is passed straight to
					// the service.
					shuoShuoService.downloadPhoto(userId, shuoShuoId, photoUrl, new File(dirPath, fileName).getPath(), progressCallback);
					// Success is posted only after downloadPhoto returns without a HermsException.
					// No return is needed because nothing follows the catch.
					response.postResponse(handler, null, null);
				} catch (HermsException e) {
					response.postResponse(handler, null, e);
				}
			}
		});
	}


    public void deleteShuoShuo(final String shuoShuoId, final String userId, final DataHandler<Void> response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Calls the service's deletePhoto with userId first and shuoShuoId second, the
                    // reverse of this method's parameter order. Its result is not read.
                    shuoShuoService.deletePhoto(userId, shuoShuoId);
                } catch (HermsException e) {
                    response.postResponse(handler, null, e);
                    return;
                }
                response.postResponse(handler, null, null);
            }
        });
    }

    /**
     * get near by shuoShuo list.
     *
     * @param longitude
     * @param latitude
     * @param radius
     * @param query
     * @param response
     */
    public void getNearbyShuoShuos(final double longitude, final double latitude, final long radius,
                                   final JSONObject query, final DataListHandler<ShuoShuo> response) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                final List<ShuoShuo> nearbyShuoShuo;
                JSONObject shuoShuosJsonObject = null;
                try {
                    // longitude, latitude, radius and query are passed to the service unchanged.
                    shuoShuosJsonObject = shuoShuoService.getNearByShuoshuos(longitude, latitude, radius, query);
                    JSONArray nearbyShuoShuoObjects = getResultsArray(shuoShuosJsonObject);
                    // Unlike the other list calls, the array also goes through checkArrayNotEmpty
                    // before conversion, and any HermsException from it is posted as the error.
                    checkArrayNotEmpty(nearbyShuoShuoObjects);
                    nearbyShuoShuo = ShuoShuo.fromJSONArray(nearbyShuoShuoObjects);
                } catch (HermsException e) {
                    response.postResponse(handler, null, e);
                    return;
                }
                response.postResponse(handler, nearbyShuoShuo, null);
            }

        });
    }

    /**
     * get ShuoShuoList
     *
     * @param response
     */
    public void getLatestShuoShuos(DataListHandler<ShuoShuo> response) {
        // Forwards a null constraint.
        getLatestShuoShuos(null, response);
    }

    /**
     * get ShuoShuoList
     *
     * @param constraint
     * @param response
     */
    public void getLatestShuoShuos(final Constraint constraint, final DataListHandler<ShuoShuo> response) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<ShuoShuo> shuoShuoList;
                JSONObject jsonObject = null;
                try {
                    jsonObject = shuoShuoService.getLatestShuoShuo(constraint);
                    JSONArray result = getResultsArray(jsonObject);
                    shuoShuoList = ShuoShuo.fromJSONArray(result);
                } catch (HermsException e) {
                    response.postResponse(handler, null, e);
                    return;
                }
                response.postResponse(handler, shuoShuoList, null);
            }
        });

    }

    /**
     * get friendCircleShuoShuos
     *
     * @param userId
     * @param response
     */
    public void getFriendCircleShuoShuos(String userId,
                                         DataHandler<Triple<List<ShuoShuo>, List<Comment>, List<Comment>>> response) {

        getFriendCircleShuoShuos(userId, null, response);
    }

    /**
     * get friendCircleShuoShuos
     *
     * @param userId
     * @param constraint
     * @param response
     */
    public void getFriendCircleShuoShuos(final String userId, final Constraint constraint,
                                         final DataHandler<Triple<List<ShuoShuo>, List<Comment>, List<Comment>>> response) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<ShuoShuo> shuoShuoList;
                final List<Comment> commentList;
                final List<Comment> zanList;
                JSONObject jsonObject = null;
                try {
                    // One reply carries three parts: "results" holds the ShuoShuo list, and the
                    // optional objects "comments" and "zans" are read below.
                    jsonObject = shuoShuoService.getFriendCycleShuoShuo(userId, constraint);
                    JSONArray result = getResultsArray(jsonObject);
                    shuoShuoList = ShuoShuo.fromJSONArray(result);
                    // Both lists start empty, so a reply without "comments" or "zans" still yields
                    // empty lists, not null, inside the Triple.
                    commentList = new ArrayList<>();
                    zanList = new ArrayList<>();
                    JSONObject comments = jsonObject.optJSONObject("comments");
                    if (null != comments) {
                        // Each key of "comments" maps to an array of comments, and the arrays are
                        // merged into one list in keys() order, so the key a comment came under is
                        // lost. For example, {"s1":[c1,c2],"s2":[c3]} gives [c1,c2,c3] when keys()
                        // yields s1 then s2.
                        Iterator<String> iterator = comments.keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONArray commentJSONArray = comments.optJSONArray(key);
                            // optJSONArray returns null for a value that is not an array, so such
                            // keys are skipped instead of failing the whole call.
                            if (commentJSONArray == null) {
                                continue;
                            }

                            List<Comment> commentSubList = Comment.fromJSONArray(commentJSONArray);
                            // A null list from Comment.fromJSONArray is skipped as well.
                            if (null != commentSubList) {
                                commentList.addAll(commentSubList);
                            }
                        }
                    }
                    JSONObject zans = jsonObject.optJSONObject("zans");
                    if (null != zans) {
                        // The "zans" object is flattened the same way, and its entries are also
                        // parsed as Comment.
                        Iterator<String> iterator = zans.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONArray zanJSONArray = zans.optJSONArray(key);
                            if (zanJSONArray == null) {
                                continue;
                            }

                            List<Comment> zanSubList = Comment.fromJSONArray(zanJSONArray);
                            if (null != zanSubList) {
                                zanList.addAll(zanSubList);
                            }
                        }
                    }
                } catch (HermsException e) {
                    response.postResponse(handler, null, e);
                    return;
                }
                // The Triple holds, in order, the ShuoShuo list, the merged comments and the
                // merged zans.
                response.postResponse(handler, new Triple<List<ShuoShuo>, List<Comment>, List<Comment>>(
                                shuoShuoList, commentList, zanList),
                        null);
            }
        });
    }
}
