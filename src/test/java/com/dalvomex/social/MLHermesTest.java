/*
 * Tests MLHermes setup. After initialize it reports the SDK version, hands out each manager, and
 * signed calls succeed. A wrong app key makes the server reject the sign with 401, both through a
 * manager and through a direct PoetRestClient call. A session token is sent once it is set, so a
 * made-up one makes login fail with 209 while the real one from registration works. initialize
 * with a null context throws NullPointerException.
 */
package com.dalvomex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.dalvomex.social.thirdparty.internal.PoetRequest;
import com.dalvomex.social.thirdparty.internal.PoetRestClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MLHermesTest extends Backed {

    @Test
    public void initializeHandsOutManagersThatSignTheirCalls() {
        assertEquals("0.0.9", MLHermes.getSdkVersion());
        assertNotNull(MLHermes.getCommentManager());
        assertNotNull(MLHermes.getLocationManager());
        assertNotNull(MLHermes.getRelationManager());
        assertNotNull(MLHermes.getShuoShuoManager());

        Reply<JSONObject> registered = new Reply<>();
        MLHermes.getUserManager().registerInBackground("bob", "pw", registered);
        ok(registered);
    }

    @Test
    public void aWrongAppKeyEndsInTheServersError() {
        // Initializing again replaces the key set in Backed, so every later call is signed with
        // the wrong key.
        MLHermes.initialize(RuntimeEnvironment.getApplication(), APP_ID, "not-the-key");
        Reply<JSONObject> registered = new Reply<>();
        MLHermes.getUserManager().registerInBackground("bob", "pw", registered);
        HermsException error = fails(registered);
        assertEquals(401, error.getCode());
        // The message is the server's own text, passed through unchanged.
        assertEquals("Bad request sign.", error.getMessage());

        try {
            // The direct call is synchronous and throws HermsException with the same 401, rather
            // than reporting through a callback.
            new PoetRestClient().requestVoid(PoetRequest.newBuilder().url(server + "/maxsocial/socialpass/register")
                    .post(new JSONObject()).headers(RequestAuth.buildHeaders()).build());
            fail();
        } catch (HermsException e) {
            assertEquals(401, e.getCode());
        }
    }

    @Test
    public void theSessionTokenRidesAlongOnceSet() throws Exception {
        Reply<JSONObject> registered = new Reply<>();
        MLHermes.getUserManager().registerInBackground("carol", "pw", registered);
        // The registration reply carries the new user's session token.
        String token = ok(registered).getString("sessionToken");

        MLHermes.setSessionToken("made-up");
        Reply<JSONObject> rejected = new Reply<>();
        MLHermes.getUserManager().loginInBackground("carol", "pw", rejected);
        // The name and password are correct, yet the unknown token alone makes login fail with
        // 209.
        assertEquals(209, fails(rejected).getCode());

        MLHermes.setSessionToken(token);
        Reply<JSONObject> accepted = new Reply<>();
        MLHermes.getUserManager().loginInBackground("carol", "pw", accepted);
        ok(accepted);
    }

    @Test(expected = NullPointerException.class)
    public void initializeWantsAContext() {
        // Without a context, initialize fails straight away with NullPointerException.
        MLHermes.initialize(null, APP_ID, APP_KEY);
    }
}
