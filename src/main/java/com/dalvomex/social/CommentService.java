/*
 * Builds and sends the comment REST requests. Each method checks its required ids, formats a URL
 * under the server base, puts parameters in a JSON body, the path or the query string, attaches
 * RequestAuth headers and runs the request synchronously on the calling thread through its own
 * PoetRestClient. Replies come back unparsed as JSONObject, or as text for the batch read update,
 * and the declared failure type is HermsException. The managers wrap these calls in executor
 * tasks. Two convenience overloads funnel into the seven-argument createComment.
 */
package com.dalvomex.social;

import com.dalvomex.social.entity.Comment;
import com.dalvomex.social.entity.Constraint;
import com.dalvomex.social.thirdparty.internal.JSONBuilder;
import com.dalvomex.social.thirdparty.internal.PoetRequest;
import com.dalvomex.social.thirdparty.internal.PoetRestClient;
import com.dalvomex.social.thirdparty.internal.PoetUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentService extends Service {

    /**
     * Each path is appended after a literal slash, so a base ending in / gives a doubled slash in
     * every URL.
     */
    private String baseUrl;
    private PoetRestClient restClient;

    public CommentService(String server) {
        this.baseUrl = server;
        this.restClient = new PoetRestClient();
    }

    /**
     * 创建点赞
     *
     * @param uid        用户ID
     * @param postId     帖子ID
     * @param share      是否分享至朋友圈
     * @param toUserId   被评论用户id
     * @param hostUserId 发帖用户ID
     */
    public JSONObject createZanComment(String uid, String postId,
                                       boolean share, String toUserId, String hostUserId) throws HermsException {
        // Same request as the seven-argument form with content null and zan true.
        return createComment(uid, postId, null, true, share, toUserId, hostUserId);
    }

    /**
     * 创建评论
     *
     * @param uid        用户ID
     * @param postId     帖子ID
     * @param content    评论
     * @param share      是否分享至朋友圈
     * @param toUserId   被评论用户id
     * @param hostUserId 发帖用户ID
     */
    public JSONObject createComment(String uid, String postId, String content,
                                    boolean share, String toUserId, String hostUserId) throws HermsException {
        // Fixes zan to false so that content is sent.
        return createComment(uid, postId, content, false, share, toUserId, hostUserId);
    }

    /**
     * 创建评论
     *
     * @param uid        用户ID
     * @param postId     帖子ID
     * @param content    评论
     * @param zan        是否点赞
     * @param share      是否分享至朋友圈
     * @param toUserId   被评论用户id
     * @param hostUserId 发帖用户ID
     */
    public JSONObject createComment(String uid, String postId, String content,
                                    boolean zan, boolean share, String toUserId, String hostUserId) throws HermsException {
        // Only uid and postId are checked; toUserId and hostUserId are put into the body without a
        // null check.
        PoetUtils.assertNotNull(uid, EntityFields.USER_ID);
        PoetUtils.assertNotNull(postId, EntityFields.SHUO_ID);
        String url = String.format("%s/maxsocial/comment", baseUrl);
        JSONBuilder builder = new JSONBuilder()
                .putAlways(EntityFields.USER_ID, uid)
                .putAlways(EntityFields.SHUO_ID, postId)
                .putAlways(EntityFields.TO_USER_ID, toUserId)
                .putIfNotNull(EntityFields.FRIEND_CYCLE, share)
                .putAlways(EntityFields.HOST_USER_ID, hostUserId);
        // A like leaves content out and sends zan=true; a text comment sends content plus
        // zan=false. For example, favoriteComment yields a body with userId, shuoId, toUserId,
        // friendCircle, hostUserId and zan=true.
        if (zan) {
            builder.putAlways(EntityFields.ZAN, true);
        } else {
            builder.putAlways(EntityFields.CONTENT, content).putAlways(EntityFields.ZAN, false);
        }
        JSONObject body = builder.build();
        PoetRequest request = PoetRequest.newBuilder()
                .url(url).post(body).headers(RequestAuth.buildHeaders()).build();
        return restClient.requestJSONObject(request);
    }

    /**
     * 更新评论是否已读
     *
     * @param commentId 评论ID
     * @param read      是否已读
     */
    public JSONObject updateComment(String commentId, boolean read) throws HermsException {
        PoetUtils.assertNotNull(commentId, EntityFields.OBJECT_ID);
        String url = String.format("%s/maxsocial/comment/update", baseUrl);
        JSONObject body = new JSONBuilder()
                .putAlways(EntityFields.OBJECT_ID, commentId)
                .putAlways(EntityFields.READ, read).build();
        PoetRequest request = PoetRequest.newBuilder()
                .url(url).post(PoetRequest.Body.from(body)).headers(RequestAuth.buildHeaders()).build();
        return restClient.requestJSONObject(request);
    }

    /**
     * 查询评论
     *
     * @param commentId 评论ID
     */
    public JSONObject getComment(String commentId) throws HermsException {
        PoetUtils.assertNotNull(commentId, EntityFields.OBJECT_ID);
        // The id is inserted into the path as given; String.format does no URL encoding.
        String url = String.format("%s/maxsocial/comment/objectId/%s", baseUrl, commentId);
        PoetRequest request = PoetRequest.newBuilder()
                .url(url).get().headers(RequestAuth.buildHeaders()).build();
        return restClient.requestJSONObject(request);
    }

    /**
     * 删除评论
     *
     * @param commentId 评论ID
     */
    public JSONObject deleteComment(String commentId) throws HermsException {
        PoetUtils.assertNotNull(commentId, EntityFields.OBJECT_ID);
        // Same URL as getComment; only the HTTP method differs, DELETE instead of GET.
        String url = String.format("%s/maxsocial/comment/objectId/%s", baseUrl, commentId);
        PoetRequest request = PoetRequest.newBuilder()
                .url(url).delete().headers(RequestAuth.buildHeaders()).build();
        return restClient.requestJSONObject(request);
    }

    /**
     * 获取评论列表
     *
     * @param postId     帖子ID
     * @param constraint 约束(分页、排序）
     */
    public JSONObject getComments(String postId, Constraint constraint) throws HermsException {
        PoetUtils.assertNotNull(postId, EntityFields.SHUO_ID);
        // Reassigning the parameter is local, so the caller's reference is unchanged; the defaults
        // supply page, sort and asc.
        if (null == constraint) {
            constraint = Constraint.defaultConstraint();
        }
        String url = String.format("%s/maxsocial/comment/list", baseUrl);
        // Paging and sorting go in the POST body, not the query string.
        JSONObject body = new JSONBuilder()
                .putAlways(EntityFields.SHUO_ID, postId)
                .putAlways(EntityFields.PAGE_ID, constraint.getPage())
                .putAlways(EntityFields.SORT, constraint.getSort())
                .putAlways(EntityFields.ASC, constraint.isAsc()).build();
        PoetRequest request = PoetRequest.newBuilder()
                .url(url).post(body).headers(RequestAuth.buildHeaders()).build();
        return restClient.requestJSONObject(request);
    }

    /**
     * 获取未读评论消息
     *
     * @param uid        用户ID
     * @param toUserId   被评论用户ID
     * @param hostUserId 发帖用户ID
     */
    public JSONObject getUnReadComments(String uid, String toUserId,
                                        String hostUserId) throws HermsException {
        // Null ids become empty values, so the server always receives all three parameter names;
        // the values are not URL-encoded.
        String url = String.format("%s/maxsocial/comment/unread?userId=%s&toUserId=%s&hostUserId=%s", baseUrl,
                (uid == null ? "" : uid), (toUserId == null ? "" : toUserId), (hostUserId == null ? "" : hostUserId));
        PoetRequest request = PoetRequest.newBuilder()
                .url(url).get().headers(RequestAuth.buildHeaders()).build();
        return restClient.requestJSONObject(request);
    }

    /**
     * 未读消息设置成已读（批量）
     *
     * @param comments 评论
     */
    public String updateReadStatus(List<Comment> comments) throws HermsException {
        String url = String.format("%s/maxsocial/comment/update/batch", baseUrl);
        JSONArray array = new JSONArray();
        // Each comment contributes only its objectId and read flag; an empty list posts an empty
        // JSON array.
        for (int i = 0; i < comments.size(); i++) {
            Comment comment = comments.get(i);
            JSONObject jsonObject = new JSONBuilder()
                    .putAlways(EntityFields.OBJECT_ID, comment.getObjectId())
                    .putAlways(EntityFields.READ, comment.isRead()).build();
            array.put(jsonObject);
        }
        PoetRequest request = PoetRequest.newBuilder()
                .url(url).post(PoetRequest.Body.from(array)).headers(RequestAuth.buildHeaders()).build();
        // Returned as text; CommentManager.updateUnreadStatus parses it and checks updateResult.
        return restClient.requestString(request);
    }


}
