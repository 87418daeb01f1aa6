/*
 * Tests CommentManager against the back end. Before each test a post by "host" is created and its
 * id is kept in postId; the comment helper adds one comment by a given user and returns its id.
 * The tests cover creating comments and likes, reading them back by id, listing in time order,
 * deleting, refusing an unknown post or a null user, and tracking unread comments through single
 * and batch updates. 101 is the code the tests expect whenever a lookup finds nothing.
 */
package com.dalvomex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvomex.social.entity.Comment;
import com.dalvomex.social.entity.Constraint;
import com.dalvomex.social.entity.ShuoShuo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CommentManagerTest extends Backed {

    CommentManager comments;
    String postId;

    @Before
    public void writePost() {
        comments = MLHermes.getCommentManager();
        Reply<String> created = new Reply<>();
        // The post is created under the author id "host", the same id that the comments name and
        // that the unread queries filter on.
        MLHermes.getShuoShuoManager().createOrUpdateShuoShuo(new ShuoShuo("host"), created);
        postId = ok(created);
    }

    String comment(String userId, String content) {
        Reply<String> created = new Reply<>();
        // Each comment names "host" in both trailing user arguments, which is how
        // getUnreadComments with "host" later finds all of them.
        comments.createComment(userId, postId, content, false, "host", "host", created);
        return ok(created);
    }

    @Test
    public void commentsAndLikesAreStoredAndListed() {
        String id = comment("u1", "first");
        Reply<String> liked = new Reply<>();
        // A like is stored as a comment record: getComment on its id returns isZan true, while the
        // plain comment returns false.
        comments.favoriteComment("u2", postId, true, "host", "host", liked);
        String likeId = ok(liked);

        Reply<Comment> got = new Reply<>();
        comments.getComment(id, got);
        assertEquals("first", ok(got).getContent());
        assertFalse(got.value.isZan());
        Reply<Comment> like = new Reply<>();
        comments.getComment(likeId, like);
        assertTrue(ok(like).isZan());

        ListReply<Comment> listed = new ListReply<>();
        // Ascending time order puts the first comment before the like, so the list holds exactly
        // those two, with id first.
        comments.getComments(postId, Constraint.Builder.newBuilder().orderByTime().asc().build(), listed.handler);
        List<Comment> list = ok(listed);
        assertEquals(2, list.size());
        assertEquals(id, list.get(0).getObjectId());

        Reply<Void> deleted = new Reply<>();
        comments.deleteComment(id, deleted);
        ok(deleted);
        Reply<Comment> gone = new Reply<>();
        comments.getComment(id, gone);
        // After deletion the same lookup fails with 101.
        assertEquals(101, fails(gone).getCode());
    }

    @Test
    public void commentingNeedsAKnownPostAndIds() {
        Reply<String> unknown = new Reply<>();
        comments.createComment("u1", "nope", "hi", false, null, null, unknown);
        // An id that matches no post is refused with 101 rather than stored.
        assertEquals(101, fails(unknown).getCode());

        Reply<String> noUser = new Reply<>();
        comments.createComment(null, postId, "hi", false, null, null, noUser);
        // A null user is refused with a message that names userId.
        assertTrue(fails(noUser).getMessage().contains("userId"));

        ListReply<Comment> empty = new ListReply<>();
        comments.getComments(postId, empty.handler);
        // A post with no comments gives error 101, not an empty list.
        assertEquals(101, fails(empty).getCode());
    }

    @Test
    public void unreadCommentsAreMarkedRead() {
        String a = comment("u1", "a");
        String b = comment("u2", "b");
        comment("u3", "c");

        ListReply<Comment> unread = new ListReply<>();
        comments.getUnreadComments(null, null, "host", unread.handler);
        // All three comments start unread for "host".
        assertEquals(3, ok(unread).size());

        Reply<Void> read = new Reply<>();
        // Marks comment a as read, which leaves b and c unread.
        comments.updateComment(a, true, read);
        ok(read);
        ListReply<Comment> fromU2 = new ListReply<>();
        comments.getUnreadComments("u2", "host", null, fromU2.handler);
        // Filtering on u2 returns b as the first result.
        assertEquals(b, ok(fromU2).get(0).getObjectId());

        ListReply<Comment> rest = new ListReply<>();
        comments.getUnreadComments(null, null, "host", rest.handler);
        List<Comment> left = ok(rest);
        assertEquals(2, left.size());
        for (Comment comment : left) {
            comment.setRead(true);
        }
        Reply<Void> batch = new Reply<>();
        // The batch update takes whole Comment objects and sends the read flag each one carries,
        // which is why setRead runs first.
        comments.updateUnreadStatus(left, batch);
        ok(batch);
        ListReply<Comment> none = new ListReply<>();
        comments.getUnreadComments(null, null, "host", none.handler);
        // Once nothing is unread the query fails with 101 instead of returning an empty list.
        assertEquals(101, fails(none).getCode());

        Comment stranger = new Comment();
        stranger.setObjectId("nope");
        Reply<Void> notFound = new Reply<>();
        comments.updateUnreadStatus(java.util.Collections.singletonList(stranger), notFound);
        // An id the back end does not know makes the batch fail with a message that mentions
        // updateResult.
        assertTrue(fails(notFound).getMessage().contains("updateResult"));

        Reply<Void> unknown = new Reply<>();
        comments.updateComment("nope", true, unknown);
        // A single update for an unknown id also fails; no particular code is checked here.
        fails(unknown);
    }
}
