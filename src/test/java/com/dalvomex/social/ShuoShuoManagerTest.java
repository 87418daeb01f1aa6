/*
 * Drives the post manager end to end. Posts are built as ShuoShuo objects, written through
 * createOrUpdateShuoShuo, and read back by id, by user with paging and sort order, newest first
 * with an optional tag filter, by distance, and as a friend circle. The friend circle draws on
 * relations and comments written through the other managers. Photo tests upload content from bytes
 * or from a disk path, then list and download it with progress reporting. The last test calls
 * Manager.getResultsArray directly on a response whose results value is an object.
 */
package com.dalvomex.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvomex.social.entity.Comment;
import com.dalvomex.social.entity.Constraint;
import com.dalvomex.social.entity.ShuoShuo;
import com.dalvomex.social.entity.UploadedFile;
import com.dalvomex.social.thirdparty.internal.ProgressCallback;
import com.dalvomex.social.thirdparty.internal.Triple;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ShuoShuoManagerTest extends Backed {

    /**
     * Small byte payload used as in-memory upload content in two tests.
     */
    static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};

    ShuoShuoManager posts() {
        return MLHermes.getShuoShuoManager();
    }

    /**
     * Returns the new post's id; post wraps this for the common case of a user and text only.
     */
    String create(ShuoShuo post) {
        Reply<String> created = new Reply<>();
        posts().createOrUpdateShuoShuo(post, created);
        return ok(created);
    }

    String post(String userId, String content) {
        ShuoShuo post = new ShuoShuo(userId);
        post.setContent(content);
        return create(post);
    }

    @Test
    public void createsAPostWithPhotosAndGetsItBack() throws Exception {
        // A real temp file backs the second upload, which is given by path with null bytes, so its
        // content must come from disk.
        File file = File.createTempFile("photo", ".jpg");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[]{9, 8, 7});
        ShuoShuo post = new ShuoShuo("u1");
        post.setContent("hello");
        post.setLink("http://example.org");
        post.setLongitude(116.4);
        post.setLatitude(39.9);
        post.setTags(new JSONObject().put("topic", "food"));
        post.setShare(true);
        // Upload order matters. Stored photo names are the index plus the original extension, so
        // "a.png" at 0 becomes "0.png" and the .jpg temp file at 1 becomes "1.jpg", as asserted
        // below.
        post.setUploadedFiles(new UploadedFile[]{new UploadedFile("a.png", PHOTO), new UploadedFile(file.getPath(), null)});
        String id = create(post);

        Reply<ShuoShuo> got = new Reply<>();
        posts().getShuoShuo(id, got);
        ShuoShuo back = ok(got);
        assertEquals("hello", back.getContent());
        assertEquals("http://example.org", back.getLink());
        assertEquals(Arrays.asList("0.png", "1.jpg"), back.getPhotoPath());
        // Coordinates are compared with a tolerance because they pass through doubles.
        assertEquals(116.4, back.getLongitude(), 1e-9);
        assertEquals(39.9, back.getLatitude(), 1e-9);
        assertTrue(back.getCreatedAt() != null);

        // A path that does not exist makes the whole create fail.
        ShuoShuo missing = new ShuoShuo("u1");
        missing.setUploadedFiles(new UploadedFile[]{new UploadedFile("/no/such/file.png", null)});
        Reply<String> failed = new Reply<>();
        posts().createOrUpdateShuoShuo(missing, failed);
        fails(failed);

        Reply<ShuoShuo> unknown = new Reply<>();
        posts().getShuoShuo("nope", unknown);
        // An unknown id fails with code 101.
        assertEquals(101, fails(unknown).getCode());
    }

    @Test
    public void listsAUsersPostsPagedAndSorted() {
        // Twelve posts for u1 give a full first page and a two-post second page; the u2 post
        // checks that the list is filtered by user.
        for (int i = 0; i < 12; i++) {
            post("u1", "p" + i);
        }
        post("u2", "other");
        Constraint oldestFirst = Constraint.Builder.newBuilder().orderByTime().asc().build();
        ListReply<ShuoShuo> first = new ListReply<>();
        posts().getShuoShuoList("u1", oldestFirst, true, false, first.handler);
        List<ShuoShuo> page = ok(first);
        // The first page holds 10 of the 12 posts, oldest first, so it starts at p0.
        assertEquals(10, page.size());
        assertEquals("p0", page.get(0).getContent());

        ListReply<ShuoShuo> second = new ListReply<>();
        // page(1) is the second page, holding p10 and p11, so index 1 is p11.
        posts().getShuoShuoList("u1", Constraint.Builder.newBuilder().page(1).orderByTime().asc().build(), true, false, second.handler);
        assertEquals("p11", ok(second).get(1).getContent());

        ListReply<ShuoShuo> newest = new ListReply<>();
        // With no Constraint the list comes newest first, so p11 leads.
        posts().getShuoShuoList("u1", true, false, newest.handler);
        assertEquals("p11", ok(newest).get(0).getContent());
    }

    @Test
    public void latestPostsFollowTheTagFilter() throws Exception {
        post("u1", "plain");
        ShuoShuo tagged = new ShuoShuo("u2");
        tagged.setContent("tagged");
        tagged.setTags(new JSONObject().put("topic", "food"));
        create(tagged);

        ListReply<ShuoShuo> all = new ListReply<>();
        // Unfiltered, both posts come back newest first, so the later tagged post leads.
        posts().getLatestShuoShuos(all.handler);
        assertEquals("tagged", ok(all).get(0).getContent());
        assertEquals(2, all.value.size());

        ListReply<ShuoShuo> food = new ListReply<>();
        // A tags constraint keeps only posts whose tags match, which leaves one.
        posts().getLatestShuoShuos(Constraint.Builder.newBuilder()
                .tags(new JSONObject().put("topic", "food")).build(), food.handler);
        assertEquals("tagged", ok(food).get(0).getContent());
        assertEquals(1, food.value.size());
    }

    @Test
    public void nearbyPostsAreWithinTheRadius() {
        ShuoShuo near = new ShuoShuo("u1");
        near.setContent("near");
        near.setLongitude(116.400);
        near.setLatitude(39.900);
        create(near);
        // The far post lies several degrees from the near one, so any small radius separates them.
        ShuoShuo far = new ShuoShuo("u1");
        far.setContent("far");
        far.setLongitude(121.47);
        far.setLatitude(31.23);
        create(far);

        ListReply<ShuoShuo> found = new ListReply<>();
        // The query point is 0.001 degrees off the near post on each axis, inside a radius of
        // 5000, while the far post falls outside.
        posts().getNearbyShuoShuos(116.401, 39.901, 5000, null, found.handler);
        assertEquals(1, ok(found).size());
        assertEquals("near", found.value.get(0).getContent());

        ListReply<ShuoShuo> none = new ListReply<>();
        // An area with no posts fails with code 101 instead of returning an empty list.
        posts().getNearbyShuoShuos(0, 0, 1000, null, none.handler);
        assertEquals(101, fails(none).getCode());
    }

    @Test
    public void friendCircleBringsPostsWithTheirCommentsAndLikes() {
        String own = post("me", "mine");
        String followed = post("friend", "theirs");
        post("stranger", "unseen");
        Reply<JSONArray> follow = new Reply<>();
        // userId is friend and followerId is me, so me follows friend. The stranger's post
        // therefore stays out of me's circle.
        MLHermes.getRelationManager().createOrUpdateRelation("friend", "me", false, false, follow);
        ok(follow);
        Reply<String> comment = new Reply<>();
        // me comments on friend's post, and stranger likes me's own post, so each of the two other
        // lists gets one entry.
        MLHermes.getCommentManager().createComment("me", followed, "nice", false, "friend", "friend", comment);
        ok(comment);
        Reply<String> like = new Reply<>();
        MLHermes.getCommentManager().favoriteComment("stranger", own, false, "me", "me", like);
        ok(like);

        Reply<Triple<List<ShuoShuo>, List<Comment>, List<Comment>>> circle = new Reply<>();
        posts().getFriendCircleShuoShuos("me", circle);
        Triple<List<ShuoShuo>, List<Comment>, List<Comment>> result = ok(circle);
        // The first list holds me's own post and the followed post, newest first, so "theirs"
        // leads. The second list holds the comment, and the third holds the like with isZan set.
        assertEquals(2, result.getFirst().size());
        assertEquals("theirs", result.getFirst().get(0).getContent());
        assertEquals("nice", result.getSecond().get(0).getContent());
        assertEquals(1, result.getSecond().size());
        assertEquals(own, result.getThird().get(0).getShuoId());
        assertTrue(result.getThird().get(0).isZan());
    }

    @Test
    public void deletesOnlyTheOwnersPost() {
        String id = post("u1", "bye");
        Reply<Void> notOwner = new Reply<>();
        // A delete by someone other than the owner fails with the same message as a missing
        // object.
        posts().deleteShuoShuo(id, "u2", notOwner);
        assertEquals("Object not found for delete or update.", fails(notOwner).getMessage());

        Reply<Void> deleted = new Reply<>();
        posts().deleteShuoShuo(id, "u1", deleted);
        ok(deleted);
        Reply<ShuoShuo> gone = new Reply<>();
        posts().getShuoShuo(id, gone);
        assertEquals(101, fails(gone).getCode());
    }

    @Test
    public void listsAndDownloadsAPostsPhotos() throws Exception {
        // Each byte is the low byte of its index, so index 300 holds 44 and the pattern repeats
        // every 256. The comparison below would catch bytes out of order.
        byte[] big = new byte[100000];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) i;
        }
        ShuoShuo post = new ShuoShuo("u1");
        post.setUploadedFiles(new UploadedFile[]{new UploadedFile("x.png", PHOTO), new UploadedFile("y.jpg", big)});
        String id = create(post);

        ListReply<String> photos = new ListReply<>();
        posts().getPhotoList("u1", id, photos.handler);
        assertEquals(Arrays.asList("0.png", "1.jpg"), ok(photos));

        File dir = Files.createTempDirectory("photos").toFile();
        dir.deleteOnExit();
        // Registered for deletion before it exists, so the downloaded copy is also removed at
        // exit.
        new File(dir, "copy.jpg").deleteOnExit();
        final int[] progress = {0};
        Reply<Void> downloaded = new Reply<>();
        posts().downloadPhoto("u1", id, "photos/1.jpg", dir.getPath(), "copy.jpg", downloaded, new ProgressCallback() {
            @Override
            public boolean onProgress(int percent) {
                progress[0] = percent;
                return true;
            }
        });
        ok(downloaded);
        assertArrayEquals(big, Files.readAllBytes(new File(dir, "copy.jpg").toPath()));
        assertEquals(100, progress[0]);

        Reply<Void> otherUser = new Reply<>();
        // The same post requested as u2, who does not own it, fails.
        posts().downloadPhoto("u2", id, "0.png", dir.getPath(), "no.png", otherUser);
        fails(otherUser);

        ListReply<String> unknown = new ListReply<>();
        posts().getPhotoList("u1", "nope", unknown.handler);
        assertEquals(101, fails(unknown).getCode());
    }

    @Test
    public void resultsThatAreNoListAreNotFound() throws Exception {
        try {
            // An empty anonymous subclass is enough to reach getResultsArray. A results value that
            // is an object instead of an array must raise HermsException with code 101.
            new Manager() {}.getResultsArray(new JSONObject("{\"results\":{}}"));
            fail();
        } catch (HermsException e) {
            assertEquals(101, e.getCode());
        }
    }
}
