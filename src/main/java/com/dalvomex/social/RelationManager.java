/*
 * Runs the relation requests of RelationService as tasks on the supplied executor and reports
 * results back through callbacks. Each public method wraps one service call in a Runnable. Inside
 * it the service's JSON becomes Relation objects, a list, a status number or nothing. The outcome
 * goes to the caller's DataHandler or DataListHandler through postResponse, together with the
 * stored Handler: either the result with a null error, or null data with the HermsException. JSON
 * lookups done here that fail are rewrapped as HermsException so that one catch handles them. The
 * overloads without a Constraint pass null, and RelationService replaces it with
 * Constraint.defaultConstraint().
 */
package com.dalvomex.social;

import android.os.Handler;

import com.dalvomex.social.entity.Constraint;
import com.dalvomex.social.entity.Relation;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelationManager extends Manager {

    private RelationService relationService;
    private Handler         handler;
    private ExecutorService executor;

    /**
     * Package-private, so instances are created from inside com.dalvomex.social. The
     * RelationService is built here from serverUrl and belongs to this manager. The handler and
     * executor are taken as given and used by every call.
     */
    RelationManager(String serverUrl, Handler handler, ExecutorService executor) {
        relationService = new RelationService(serverUrl);
        this.handler = handler;
        this.executor = executor;
    }

    /**
     * create or update relation
     *
     * @param userId
     * @param followerId
     * @param reverse
     * @param black
     * @param response
     */
    public void createOrUpdateRelation(final String userId, final String followerId, final boolean reverse,
                                       final boolean black, final DataHandler<JSONArray> response) {

        // The network call is placed in a task for the executor, so the result reaches the caller
        // only through response and never as a return value.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray relationArray = null;
                try {
                    relationArray = relationService.createRelation(userId, followerId, reverse, black);
                } catch (HermsException e) {
                    // The return stops the success post below from also running once the error has
                    // been posted.
                    response.postResponse(handler, null, e);
                    return;
                }
                // On success the raw JSONArray from the server is passed through unparsed, unlike
                // the getters, which build Relation objects.
                response.postResponse(handler, relationArray, null);
            }
        });
    }

    /**
     * get relation
     *
     * @param objectId
     * @param response
     */
    public void getRelation(final String objectId, final DataHandler<Relation> response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject relationObject = null;
                try {
                    relationObject = relationService.getRelation(objectId);
                } catch (HermsException e) {
                    response.postResponse(handler, null, e);
                    return;
                }
                // Relation.fromJSONObject is applied to the whole reply here, whereas the
                // userId/followerId overload below first takes the reply's "results" member.
                response.postResponse(handler, Relation.fromJSONObject(relationObject), null);
            }
        });
    }

    /**
     * get relation
     *
     * @param userId
     * @param followerId
     * @param response
     */
    public void getRelation(final String userId, final String followerId, final DataHandler<Relation> response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject allObject = null;
                try {
                    allObject = relationService.getRelation(userId, followerId);
                    JSONObject results;
                    try {
                        // The pair lookup's relation sits under a "results" field. If that field
                        // is missing or not an object, getJSONObject throws JSONException, which
                        // is rewrapped as HermsException so the outer catch posts it.
                        results = allObject.getJSONObject("results");
                    } catch (JSONException e) {
                        throw new HermsException(e);
                    }
                    // Success is posted inside the try, so only a HermsException from the service
                    // call or the "results" lookup leads to the error post.
                    response.postResponse(handler, Relation.fromJSONObject(results), null);
                } catch (HermsException e) {
                    response.postResponse(handler, null, e);
                    return;
                }
            }
        });
    }

    /**
     * get status of follow
     *
     * @param userId
     * @param followerId
     * @param response
     */
    public void getStatus(final String userId, final String followerId, final DataHandler<Integer> response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject relationStatus = null;
                int status;
                try {
                    relationStatus = relationService.getStatus(userId, followerId);
                    try {
                        // getInt throws JSONException when "status" is absent or not numeric. That
                        // exception becomes a HermsException and is posted as the error.
                        status = relationStatus.getInt("status");
                    } catch (JSONException e) {
                        throw new HermsException(e);
                    }
                } catch (HermsException e) {
                    response.postResponse(handler, null, e);
                    return;
                }
                response.postResponse(handler, status, null);
            }
        });
    }

    /**
     * get the user's follow
     *
     * @param followerId
     * @param response
     */
    public void getFollows(String followerId,
                           DataListHandler<Relation> response) {

        // Passes a null Constraint, which RelationService.getFollows replaces with
        // Constraint.defaultConstraint().
        getFollows(followerId, null, response);
    }

    public void getFollows(final String followerId, final Constraint constraint,
                           final DataListHandler<Relation> response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject relationResultObject = null;
                try {
                    relationResultObject = relationService.getFollows(followerId, constraint);
                    // getResultsArray, inherited from Manager, pulls the list out of the paged
                    // reply. Any HermsException from it or from the service call is posted as the
                    // error.
                    JSONArray relationArray = getResultsArray(relationResultObject);
                    response.postResponse(handler, Relation.fromJSONArray(relationArray), null);
                } catch (HermsException e) {
                    response.postResponse(handler, null, e);
                    return;
                }
            }
        });
    }

    /**
     * get the user's follower
     *
     * @param userId
     * @param response
     */
    public void getFollowers(String userId, DataListHandler<Relation> response) {
        getFollowers(userId, null, response);
    }

    public void getFollowers(final String userId, final Constraint constraint,
                             final DataListHandler<Relation> response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject relationResultObject = null;
                try {
                    relationResultObject = relationService.getFollowers(userId, constraint);
                    JSONArray relationArray = getResultsArray(relationResultObject);
                    response.postResponse(handler, Relation.fromJSONArray(relationArray), null);
                } catch (HermsException e) {
                    response.postResponse(handler, null, e);
                    return;
                }
            }
        });
    }

    /**
     * delete relation
     *
     * @param objectId
     * @param response
     */
    public void delete(final String objectId, final DataHandler<Void> response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The JSONObject returned by the delete is dropped. The caller only learns
                    // success, as null data with a null error, or failure.
                    relationService.deleteById(objectId);
                } catch (HermsException e) {
                    response.postResponse(handler, null, e);
                    return;
                }
                response.postResponse(handler, null, null);
            }
        });
    }

    /**
     * delete relation
     *
     * @param userId
     * @param followerId
     * @param response
     */
    public void deleteByUser(final String userId, final String followerId, final DataHandler<Void> response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Deletes by the user pair instead of by object id, and reports the outcome in
                    // the same way as delete.
                    relationService.deleteByUser(userId, followerId);
                } catch (HermsException e) {
                    response.postResponse(handler, null, e);
                    return;
                }
                response.postResponse(handler, null, null);
            }
        });
    }

}
