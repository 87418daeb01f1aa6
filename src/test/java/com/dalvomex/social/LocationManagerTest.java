/*
 * Tests LocationManager end to end. save creates or updates a user's location and returns its id.
 * The test checks that saving again for the same user keeps the id, that reading back returns the
 * moved point, and that a nearby search finds only the other close user. It also checks that
 * deleting makes both lookups fail with 101. A second test checks that LocationService refuses a
 * longitude beyond 180.
 */
package com.dalvomex.social;

import static org.junit.Assert.assertEquals;

import com.dalvomex.social.entity.Location;

import java.util.List;

import org.junit.Test;

public class LocationManagerTest extends Backed {

    String save(String userId, double longitude, double latitude) {
        Reply<String> saved = new Reply<>();
        MLHermes.getLocationManager().createOrUpdateLocation(userId, longitude, latitude, saved);
        return ok(saved);
    }

    @Test
    public void storesMovesFindsAndDeletesLocations() {
        LocationManager locations = MLHermes.getLocationManager();
        String mine = save("u1", 116.0, 39.0);
        // A second save for u1 updates the same record: the id is unchanged and the point moves to
        // 116.4, 39.9.
        assertEquals(mine, save("u1", 116.400, 39.900));
        save("u2", 116.401, 39.901);
        save("u3", 121.47, 31.23);

        Reply<Location> got = new Reply<>();
        locations.getLocation(mine, got);
        // A tolerance of 1e-9 allows for rounding on the way through JSON.
        assertEquals(116.4, ok(got).getLongitude(), 1e-9);
        assertEquals(39.9, got.value.getLatitude(), 1e-9);

        ListReply<Location> own = new ListReply<>();
        locations.getLocationByUser("u1", own.handler);
        assertEquals(mine, ok(own).get(0).getObjectId());

        ListReply<Location> near = new ListReply<>();
        // u2 lies about 0.001 degrees away and u3 is hundreds of kilometres off. The result is one
        // item, which shows that u1's own location is left out and u3 is beyond the radius.
        locations.getNearbyLocation("u1", 116.4, 39.9, 1000, near.handler);
        List<Location> found = ok(near);
        assertEquals(1, found.size());
        assertEquals("u2", found.get(0).getUserId());

        Reply<Void> deleted = new Reply<>();
        locations.deleteLocation(mine, deleted);
        ok(deleted);
        Reply<Location> gone = new Reply<>();
        locations.getLocation(mine, gone);
        assertEquals(101, fails(gone).getCode());
        ListReply<Location> none = new ListReply<>();
        locations.getLocationByUser("u1", none.handler);
        // Looking up by user after the delete also gives 101, not an empty list.
        assertEquals(101, fails(none).getCode());
    }

    @Test(expected = IllegalArgumentException.class)
    public void coordinatesOutOfRangeAreRefused() throws Exception {
        // A longitude of 181 is past the 180 limit, and the exception is thrown directly by the
        // call rather than delivered through a callback.
        new LocationService(server).createLocation("u1", 181, 0);
    }
}
