/*
 * Runs the relation manager against the backend set up by Backed. Each helper starts a call with a
 * fresh Reply and passes that Reply to ok, so the tests read as straight-line code. The first test
 * writes follows and reads them back by id, by pair and by direction. It then updates a pair as
 * reverse and another as black, and checks how status and the follower list change. The second
 * test deletes relations by id and by pair, then checks the failures that follow.
 */
package com.dalvomex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvomex.social.entity.Relation;

import org.json.JSONArray;
import org.junit.Test;

public class RelationManagerTest extends Backed {

    RelationManager relations() {
        return MLHermes.getRelationManager();
    }

    JSONArray relate(String userId, String followerId, boolean reverse, boolean black) {
        Reply<JSONArray> written = new Reply<>();
        relations().createOrUpdateRelation(userId, followerId, reverse, black, written);
        return ok(written);
    }

    int status(String userId, String followerId) {
        Reply<Integer> status = new Reply<>();
        relations().getStatus(userId, followerId, status);
        return ok(status);
    }

    @Test
    public void followsAreWrittenReadAndCounted() throws Exception {
        // The objectId of the first element of the returned array identifies the new relation; the
        // by-id lookup below uses it.
        String id = relate("star", "fan", false, false).getJSONObject(0).getString("objectId");
        relate("star", "fan2", false, false);
        // Status depends on direction: star followed by fan gives 1, and the swapped pair has no
        // relation and gives 0.
        assertEquals(1, status("star", "fan"));
        assertEquals(0, status("fan", "star"));

        Reply<Relation> byId = new Reply<>();
        relations().getRelation(id, byId);
        assertEquals("fan", ok(byId).getFollowerId());
        Reply<Relation> byPair = new Reply<>();
        relations().getRelation("star", "fan", byPair);
        assertEquals(id, ok(byPair).getObjectId());

        ListReply<Relation> followers = new ListReply<>();
        relations().getFollowers("star", followers.handler);
        assertEquals(2, ok(followers).size());
        ListReply<Relation> follows = new ListReply<>();
        relations().getFollows("fan", follows.handler);
        assertEquals("star", ok(follows).get(0).getUserId());

        // Writing an existing pair again with reverse set updates it, and the reply array then has
        // two entries; that pair's status becomes 2.
        assertEquals(2, relate("star", "fan", true, false).length());
        assertEquals(2, status("star", "fan"));
        // Marking fan2 black gives status 3. The follower list below then leaves fan2 out, so only
        // the reversed fan remains.
        relate("star", "fan2", false, true);
        assertEquals(3, status("star", "fan2"));
        ListReply<Relation> unblocked = new ListReply<>();
        relations().getFollowers("star", unblocked.handler);
        assertEquals(1, ok(unblocked).size());
        assertTrue(unblocked.value.get(0).isReverse());
    }

    @Test
    public void relationsAreDeletedByIdOrPair() throws Exception {
        String id = relate("a", "b", false, false).getJSONObject(0).getString("objectId");
        relate("c", "d", false, false);

        Reply<Void> byId = new Reply<>();
        relations().delete(id, byId);
        ok(byId);
        Reply<Relation> gone = new Reply<>();
        relations().getRelation(id, gone);
        // Once deleted, the id no longer resolves, and the lookup fails with code 101.
        assertEquals(101, fails(gone).getCode());

        Reply<Void> byPair = new Reply<>();
        relations().deleteByUser("c", "d", byPair);
        ok(byPair);
        assertEquals(0, status("c", "d"));
        // A second delete of a pair that is already gone is not a no-op: it fails with a non-empty
        // message.
        Reply<Void> again = new Reply<>();
        relations().deleteByUser("c", "d", again);
        assertFalse(fails(again).getMessage().isEmpty());

        Reply<Relation> pairGone = new Reply<>();
        relations().getRelation("c", "d", pairGone);
        assertEquals(101, fails(pairGone).getCode());

        // A null followerId is refused, and the message names the missing field.
        Reply<JSONArray> noFollower = new Reply<>();
        relations().createOrUpdateRelation("a", null, false, false, noFollower);
        assertTrue(fails(noFollower).getMessage().contains("followerId"));
    }
}
