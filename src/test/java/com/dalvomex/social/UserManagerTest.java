/*
 * Covers account flows through the user manager: registration and login by username and password,
 * and login by mobile number with an SMS code. The code is not handed back in the reply. Instead,
 * the test captures standard output while requesting it and pulls out the digits printed after the
 * phone number.
 */
package com.dalvomex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;

public class UserManagerTest extends Backed {

    @Test
    public void registersAndLogsIn() throws Exception {
        UserManager users = MLHermes.getUserManager();
        Reply<JSONObject> registered = new Reply<>();
        users.registerInBackground("alice", "secret", registered);
        String id = ok(registered).getString("objectId");

        Reply<JSONObject> login = new Reply<>();
        users.loginInBackground("alice", "secret", login);
        JSONObject user = ok(login);
        // Login returns the same objectId that registration gave, plus a non-empty sessionToken.
        assertEquals(id, user.getString("objectId"));
        assertFalse(user.getString("sessionToken").isEmpty());

        Reply<JSONObject> again = new Reply<>();
        users.registerInBackground("alice", "other", again);
        // Registering a taken name fails with 202; a wrong password fails with 210.
        assertEquals(202, fails(again).getCode());

        Reply<JSONObject> wrong = new Reply<>();
        users.loginInBackground("alice", "guess", wrong);
        assertEquals(210, fails(wrong).getCode());

        Reply<JSONObject> nameless = new Reply<>();
        users.registerInBackground(null, "secret", nameless);
        // A null username is refused, and the message names the field.
        assertTrue(fails(nameless).getMessage().contains("username"));
    }

    @Test
    public void logsInByMobileWithTheSmsCode() throws Exception {
        UserManager users = MLHermes.getUserManager();
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Reply<Void> sent = new Reply<>();
        // System.out is replaced only around the request and restored in finally. A failing call
        // therefore cannot leave later output going into the buffer. Autoflush makes the printed
        // text visible in the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            users.getSmsCodeInBackground("13800000000", sent);
            ok(sent);
        } finally {
            System.setOut(console);
        }
        // Group 1 captures the digits after "13800000000: ", which are sent back as the code
        // below.
        Matcher code = Pattern.compile("13800000000: (\\d+)").matcher(printed.toString());
        assertTrue(code.find());

        Reply<JSONObject> wrong = new Reply<>();
        users.loginByMobileNumberInBackground("13800000000", "bad", wrong);
        // A wrong code fails with 212.
        assertEquals(212, fails(wrong).getCode());

        Reply<JSONObject> login = new Reply<>();
        users.loginByMobileNumberInBackground("13800000000", code.group(1), login);
        assertEquals("13800000000", ok(login).getString("mobilePhone"));
    }
}
