/*
 * Exposes comment operations to app code as asynchronous calls. Each public method submits one
 * task to the executor; the task makes the blocking request through CommentService and passes
 * either a result or the HermsException to the caller's DataHandler. The DataHandler then delivers
 * it on the Handler's thread. Creating a comment and liking share one internal path that differs
 * only in the zan flag and whether content is sent. List queries run the JSON reply through
 * Manager.getResultsArray before turning it into Comment objects.
 */
package com.dalvomex.social;

import android.os.Handler;

import com.dalvomex.social.entity.Comment;
import com.dalvomex.social.entity.Constraint;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论管理类
 */
public class CommentManager extends Manager {

    /**
     * Owns the URL building and HTTP calls; this class only schedules them and routes their
     * outcome.
     */
    private CommentService commentService;
    private ExecutorService executor;
    private Handler handler;

    /**
     * Package-private; in the shown code MLHermes.initialize creates it with the main-looper
     * Handler and the executor it shares with every other manager, so callbacks run on the main
     * thread.
     */
    CommentManager(String server, Handler handler, ExecutorService executorService) {
        this.commentService = new CommentService(server);
        this.handler = handler;
        this.executor = executorService;
    }

    /**
     * 创建评论
     *
     * @param userId        用户ID
     * @param shuoId        帖子ID
     * @param content       评论内容
     * @param share         是否分享至朋友圈
     * @param toUserId      被评论用户id
     * @param hostUserId    发帖用户id
     * @param dataHandler   数据
     */
    public void createComment(final String userId, final String shuoId,
                              final String content, final boolean share,
                              final String toUserId, final String hostUserId, final DataHandler<String> dataHandler) {
        // zan is false, so the service sends the text under content together with zan=false.
        createCommentInternal(userId, shuoId, content, false, share, toUserId, hostUserId, dataHandler);
    }

    /**
     * 创建点赞
     *
     * @param userId      用户ID
     * @param shuoId      帖子ID
     * @param share       是否分享至朋友圈
     * @param toUserId    被评论用户id
     * @param hostUserId  发帖用户id
     * @param dataHandler 数据
     */
    public void favoriteComment(String userId, String shuoId, boolean share,
                                String toUserId, String hostUserId, DataHandler<String> dataHandler) {
        // content is null and zan is true; the service then leaves the content key out and sends
        // zan=true.
        createCommentInternal(userId, shuoId, null, true, share, toUserId, hostUserId, dataHandler);
    }

    private void createCommentInternal(final String userId, final String shuoId,
                                       final String content, final boolean zan,
                                       final boolean share, final String toUserId,
                                       final String hostUserId, final DataHandler<String> dataHandler) {
        // The request runs on the executor thread, so this method returns before any callback
        // fires, and no callback is invoked synchronously.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = commentService.createComment(userId, shuoId, content, zan, share, toUserId, hostUserId);
                    // optString yields an empty string rather than null when the reply lacks
                    // objectId, so such a reply still reaches onSuccess.
                    dataHandler.postResponse(handler, response.optString(EntityFields.OBJECT_ID), null);
                } catch (HermsException e) {
                    // Only HermsException is routed to onError; other exceptions thrown inside run
                    // produce no callback.
                    dataHandler.postResponse(handler, null, e);
                }
            }
        });
    }

    /**
     * 更新评论已读消息
     *
     * @param commentId   评论ID
     * @param read        是否已读
     * @param dataHandler 数据
     */
    public void updateComment(final String commentId, final boolean read, final DataHandler<Void> dataHandler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The service's JSON reply is not inspected; success means only that no
                    // HermsException was thrown.
                    commentService.updateComment(commentId, read);
                    dataHandler.postResponse(handler, null, null);
                } catch (HermsException e) {
                    dataHandler.postResponse(handler, null, e);
                }
            }
        });
    }

    /**
     * 查询评论
     *
     * @param commentId   评论ID
     * @param dataHandler 数据
     */
    public void getComment(final String commentId, final DataHandler<Comment> dataHandler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = commentService.getComment(commentId);
                    // The whole reply object is parsed as one comment; no emptiness check is made
                    // here, unlike LocationManager.getLocation.
                    dataHandler.postResponse(handler, Comment.fromJSONObject(response), null);
                } catch (HermsException e) {
                    dataHandler.postResponse(handler, null, e);
                }
            }
        });
    }

    /**
     * 删除评论
     *
     * @param commentId   评论ID
     * @param dataHandler 数据
     */
    public void deleteComment(final String commentId, final DataHandler<Void> dataHandler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    commentService.deleteComment(commentId);
                    dataHandler.postResponse(handler, null, null);
                } catch (HermsException e) {
                    dataHandler.postResponse(handler, null, e);
                }
            }
        });
    }

    /**
     * 查询评论列表（默认约束）
     *
     * @param shuoId      帖子ID
     * @param dataHandler 数据
     */
    public void getComments(String shuoId, final DataListHandler<Comment> dataHandler) {
        // A null constraint is replaced by Constraint.defaultConstraint() inside
        // CommentService.getComments.
        getComments(shuoId, null, dataHandler);
    }

    /**
     * 查询评论列表（可分页，可排序）
     *
     * @param shuoId      帖子ID
     * @param constraint  约束
     * @param dataHandler 数据
     */
    public void getComments(final String shuoId, final Constraint constraint, final DataListHandler<Comment> dataHandler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = commentService.getComments(shuoId, constraint);
                    // getResultsArray throws code 101 when results is missing, is not an array or
                    // is empty, so a post without comments reaches onError, not onSuccess with an
                    // empty list.
                    JSONArray array = getResultsArray(response);
                    dataHandler.postResponse(handler, Comment.fromJSONArray(array), null);
                } catch (HermsException e) {
                    dataHandler.postResponse(handler, null, e);
                }
            }
        });
    }

    /**
     * 查询未读相关的评论消息
     *
     * @param userId      用户ID
     * @param toUserId    被评论用户ID
     * @param hostUserId  主贴用户ID
     * @param dataHandler 数据
     */
    public void getUnreadComments(final String userId, final String toUserId, final String hostUserId, final DataListHandler<Comment> dataHandler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Null ids are sent by the service as empty query values rather than rejected.
                    JSONObject response = commentService.getUnReadComments(userId, toUserId, hostUserId);
                    JSONArray array = getResultsArray(response);
                    dataHandler.postResponse(handler, Comment.fromJSONArray(array), null);
                } catch (HermsException e) {
                    dataHandler.postResponse(handler, null, e);
                }
            }
        });
    }

    /**
     * 设置评论已读状态（批量）
     *
     * @param comments    评论
     * @param dataHandler 数据
     */
    public void updateUnreadStatus(final List<Comment> comments, final DataHandler<Void> dataHandler) {
        // The list is read only when the task runs on the executor thread, so changing it after
        // this call can change what is sent.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This endpoint comes back as raw text, so it is parsed here instead of by the
                    // rest client.
                    String response = commentService.updateReadStatus(comments);
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing updateResult key counts as false, so only an explicit true counts
                    // as success; otherwise the full reply text becomes the exception message.
                    if (!jsonObject.optBoolean("updateResult"))
                        throw new HermsException(response);
                    dataHandler.postResponse(handler, null, null);
                } catch (HermsException e) {
                    dataHandler.postResponse(handler, null, e);
                } catch (JSONException e) {
                    // Unparseable reply text is wrapped so callers only ever receive
                    // HermsException.
                    dataHandler.postResponse(handler, null, new HermsException(e));
                }
            }
        });
    }

}
