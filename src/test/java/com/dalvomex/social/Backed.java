/*
 * Base class for the SDK tests. Before each test it starts a SocialBackend on a port the system
 * picks, points MLHermes at it, clears the session token and initializes with fixed app
 * credentials. After each test it stops the back end. Reply and ListReply capture one callback
 * outcome. await, ok and fails run the Robolectric main looper until that outcome arrives, then
 * return the value or the error.
 */
package com.dalvomex.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.SocialBackend;

/**
 * Starts the back-end stand-in on a free port and points MLHermes at it, as an app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Backed {
    /**
     * The back end is built with this id and key, so only an initialize with the same pair passes
     * its sign check.
     */
    static final String APP_ID = "test-app";
    static final String APP_KEY = "test-key";

    SocialBackend backend;
    String server;

    @Before
    public void startBackend() throws Exception {
        backend = new SocialBackend(APP_ID, APP_KEY);
        // Port 0 lets the back end choose a free port, and the port it returns is used to build
        // the server URL.
        server = "http://127.0.0.1:" + backend.start(0);
        MLHermes.useServer(server);
        // Clears any token a previous setting left behind, so each test starts without a session.
        MLHermes.setSessionToken(null);
        MLHermes.initialize(RuntimeEnvironment.getApplication(), APP_ID, APP_KEY);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the reply arrives. */
    static void await(Reply<?> reply) {
        // A reply gets 15 seconds; after that the assertion fails with "no reply in time".
        long end = System.currentTimeMillis() + 15000;
        while (!reply.done) {
            assertTrue("no reply in time", System.currentTimeMillis() < end);
            // idle runs the callbacks posted to the main thread, and the short sleep avoids a busy
            // spin between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T> T ok(Reply<T> reply) {
        await(reply);
        if (reply.error != null) {
            // The reply's error is attached as the cause, so the server's code and stack show up
            // in the failure.
            throw new AssertionError("unexpected error: " + reply.error.getMessage(), reply.error);
        }
        return reply.value;
    }

    static HermsException fails(Reply<?> reply) {
        await(reply);
        assertTrue("expected an error", reply.error != null);
        return reply.error;
    }

    /** Captures one outcome posted to the main thread. */
    static class Reply<T> extends DataHandler<T> {
        /**
         * Written last in both callbacks. Once done reads true, value or error is also visible.
         */
        volatile boolean done;
        T value;
        HermsException error;

        @Override
        public void onSuccess(T object) {
            value = object;
            done = true;
        }

        @Override
        public void onError(HermsException e) {
            error = e;
            done = true;
        }
    }

    /** The same for the list calls. */
    static class ListReply<T> extends Reply<List<T>> {
        /**
         * Forwards to the enclosing Reply, so a list result can be awaited with ok and fails like
         * any other reply.
         */
        final DataListHandler<T> handler = new DataListHandler<T>() {
            @Override
            public void onSuccess(List<T> object) {
                ListReply.this.onSuccess(object);
            }

            @Override
            public void onError(HermsException e) {
                ListReply.this.onError(e);
            }
        };
    }
}
