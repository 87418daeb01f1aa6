/*
 * Checks that HermesLog sends the SDK's request and response logging to a plugged-in Logger only
 * while logging is enabled. The logger collects what it is handed into a list. Registering with
 * logging off must leave the list empty, and registering with it on must record the request
 * marker, the register URL, the JSON body and the response code. After each test logging is
 * switched off again.
 */
package com.dalvomex.social;

import static org.junit.Assert.assertTrue;

import com.dalvomex.social.thirdparty.internal.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class LoggingTest extends Backed {

    final List<String> lines = new CopyOnWriteArrayList<>();

    @After
    public void switchOff() {
        // The switch is not reset per test otherwise, so later tests would keep logging without
        // this.
        HermesLog.setEnable(false);
    }

    void register(String name) {
        Reply<JSONObject> registered = new Reply<>();
        MLHermes.getUserManager().registerInBackground(name, "pw", registered);
        ok(registered);
    }

    @Test
    public void requestsAndResponsesReachThePluggedInLogger() {
        HermesLog.setLogger(new Logger() {
            @Override
            public void log(String tag, String format, Object... args) {
                // Only the format string is kept, so the checks below match text that appears in
                // formats or messages, not in arguments.
                lines.add(format);
            }

            @Override
            public void d(String tag, String message) {
                lines.add(message);
            }

            @Override
            public void e(String tag, String message) {
                lines.add(message);
            }

            @Override
            public void e(String tag, Throwable error) {
                lines.add(error.toString());
            }
        });
        // The logger is installed but logging is still off, so nothing must reach it.
        register("quiet");
        assertTrue(lines.isEmpty());

        HermesLog.setEnable(true);
        register("loud");
        // The lines are joined with no separator, so each check is a substring search over the
        // whole log, and a failure prints that whole log.
        String log = String.join("", lines);
        assertTrue(log, log.contains("Send Request"));
        // The request is logged with the full register URL on the server chosen in Backed.
        assertTrue(log, log.contains("url=" + server + "/maxsocial/socialpass/register"));
        assertTrue(log, log.contains("Receive Response"));
        assertTrue(log, log.contains("\"username\":\"loud\""));
        assertTrue(log, log.contains("code=200"));
    }
}
