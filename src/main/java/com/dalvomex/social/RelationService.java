/*
 * Builds and sends the HTTP requests for relations on the server at serverUrl. Each method checks
 * its required ids with PoetUtils.assertNotNull and formats a URL under
 * "<serverUrl>/maxsocial/relation". It then builds a PoetRequest using GET, POST or DELETE plus
 * the headers from RequestAuth.buildHeaders(), and returns the parsed reply of the one shared
 * PoetRestClient. Create and the two list queries send a JSON body built by JSONBuilder, while the
 * rest pass their ids in the path or the query string. Failures surface as HermsException, which
 * RelationManager turns into callbacks.
 */
package com.dalvomex.social;

import com.dalvomex.social.entity.Constraint;
import com.dalvomex.social.thirdparty.internal.JSONBuilder;
import com.dalvomex.social.thirdparty.internal.PoetRequest;
import com.dalvomex.social.thirdparty.internal.PoetRestClient;
import com.dalvomex.social.thirdparty.internal.PoetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationService extends Service {

    /**
     * A single PoetRestClient is created per service and reused for all of its requests.
     */
    public RelationService(String serverUrl) {
        this.serverUrl = serverUrl;
        this.client = new PoetRestClient();
    }

    private String   serverUrl;
    private PoetRestClient client;

    /**
     * create or update relation
     *
     * @param userId
     * @param followerId
     * @param reverse
     * @param black
     * @return status
     * @throws HermsException
     */
    public JSONArray createRelation(String userId, String followerId, boolean reverse, boolean black)
            throws HermsException {
        PoetUtils.assertNotNull(userId, "userId");
        PoetUtils.assertNotNull(followerId, "followerId");
        String url = String.format("%s/maxsocial/relation", serverUrl);
        // This one POST backs RelationManager.createOrUpdateRelation. The class has no separate
        // update request, and the same four fields are sent every time.
        JSONObject data = new JSONBuilder()
                .putAlways("userId", userId)
                .putAlways("followerId", followerId)
                .putAlways("reverse", reverse)
                .putAlways("black", black)
                .build();
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .post(data)
                .headers(RequestAuth.buildHeaders())
                .build();
        // Unlike the other methods, this reply is read as a JSONArray, which RelationManager hands
        // to the caller unchanged.
        return client.requestJSONArray(request);
    }

    /**
     * get relation
     *
     * @param objectId
     * @return status
     * @throws HermsException
     */
    public JSONObject getRelation(String objectId) throws HermsException {
        PoetUtils.assertNotNull(objectId, "objectId");
        // The object id goes into the path: objectId "r1" gives
        // "<serverUrl>/maxsocial/relation/objectId/r1". deleteById uses the same URL with DELETE.
        String url = String.format("%s/maxsocial/relation/objectId/%s", serverUrl, objectId);
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .get()
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }

    /**
     * get relation of followerId and userId;
     *
     * @param userId
     * @param followerId
     * @return status
     * @throws HermsException
     */
    public JSONObject getStatus(String userId, String followerId) throws HermsException {
        PoetUtils.assertNotNull(userId, "userId");
        PoetUtils.assertNotNull(followerId, "followerId");
        // Both ids travel in the query string with followerId first: userId "u1" and followerId
        // "f1" give ".../relation/status?followerId=f1&userId=u1". The values are formatted in as
        // given.
        String url = String.format("%s/maxsocial/relation/status?followerId=%s&userId=%s",
                serverUrl, followerId, userId);
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .get()
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }

    /**
     * get the user's follow
     *
     * @param followerId
     * @param constraint
     * @return status
     * @throws HermsException
     */
    public JSONObject getFollows(String followerId, Constraint constraint)
            throws HermsException {
        PoetUtils.assertNotNull(followerId, "followerId");
        // Replacing a null constraint with Constraint.defaultConstraint() is what lets the
        // RelationManager overloads without a constraint pass null.
        if (null == constraint) {
            constraint = Constraint.defaultConstraint();
        }
        String url = String.format("%s/maxsocial/relation/follows", serverUrl);
        // Paging and sorting come from the constraint's getPage, getSort and isAsc, sent as
        // pageId, sort and asc next to followerId. getFollowers sends the same fields with userId
        // instead.
        JSONObject data = new JSONBuilder()
                .putAlways("followerId", followerId)
                .putAlways("pageId", constraint.getPage())
                .putAlways("sort", constraint.getSort())
                .putAlways("asc", constraint.isAsc())
                .build();
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .post(data)
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);

    }

    /**
     * get the user's follower
     *
     * @param userId
     * @param constraint
     * @return status
     * @throws HermsException
     */
    public JSONObject getFollowers(String userId, Constraint constraint)
            throws HermsException {
        PoetUtils.assertNotNull(userId, "userId");
        if (null == constraint) {
            constraint = Constraint.defaultConstraint();
        }
        String url = String.format("%s/maxsocial/relation/followers", serverUrl);
        JSONObject data = new JSONBuilder()
                .putAlways("userId", userId)
                .putAlways("pageId", constraint.getPage())
                .putAlways("sort", constraint.getSort())
                .putAlways("asc", constraint.isAsc())
                .build();
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .post(data)
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }

    /**
     * delete relation
     *
     * @param objectId
     * @return status
     * @throws HermsException
     */
    public JSONObject deleteById(String objectId) throws HermsException {
        PoetUtils.assertNotNull(objectId, "objectId");
        String url = String.format("%s/maxsocial/relation/objectId/%s", serverUrl, objectId);
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .delete()
                .headers(RequestAuth.buildHeaders())
                .build();
        // The delete's reply is returned, but RelationManager.delete does not read it.
        return client.requestJSONObject(request);
    }

    /**
     * delete relation
     *
     * @param userId
     * @param followerId
     * @return status
     * @throws HermsException
     */
    public JSONObject deleteByUser(String userId, String followerId) throws HermsException {
        PoetUtils.assertNotNull(userId, "userId");
        PoetUtils.assertNotNull(followerId, "followerId");
        // Deletion by pair uses DELETE on ".../relation/delete" with userId and followerId in the
        // query string rather than in a body.
        String url = String.format("%s/maxsocial/relation/delete?userId=%s&followerId=%s",
                serverUrl, userId, followerId);
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .delete()
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }

    /**
     * get relation by userId and followerId
     * including two user
     * @param userId
     * @param followerId
     * @throws HermsException
     */
    public JSONObject getRelation(String userId, String followerId) throws HermsException{
        PoetUtils.assertNotNull(userId, "userId");
        PoetUtils.assertNotNull(followerId, "followerId");
        // Fetches the relation for a user pair. RelationManager reads its "results" member,
        // whereas the reply of getRelation(objectId) is used whole.
        String url = String.format("%s/maxsocial/relation/getRelation?userId=%s&followerId=%s",
                serverUrl, userId, followerId);
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .get()
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }
}
