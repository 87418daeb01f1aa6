/*
 * Sends the account calls to the social server: register, log in with a password, request an SMS
 * code, and log in with a phone number and that code. Each method asserts its arguments are
 * non-null, posts a small JSON body to its own path under baseUrl with RequestAuth.buildHeaders,
 * and returns the parsed JSON object from PoetRestClient. Because buildHeaders adds the session
 * token whenever it is set, these calls send it too.
 */
package com.dalvomex.social;

import com.dalvomex.social.thirdparty.internal.JSONBuilder;
import com.dalvomex.social.thirdparty.internal.PoetRequest;
import com.dalvomex.social.thirdparty.internal.PoetRestClient;
import com.dalvomex.social.thirdparty.internal.PoetUtils;

import org.json.JSONObject;

public class SocialPassService extends Service {

    private PoetRestClient client;

    private String baseUrl;

    public SocialPassService(String baseUrl) {
        this.baseUrl = baseUrl;
        this.client = new PoetRestClient();
    }

    /**
     * The username and password are sent as given in the JSON body.
     */
    public JSONObject register(String username, String password) throws HermsException {
        PoetUtils.assertNotNull(username, "username");
        PoetUtils.assertNotNull(password, "password");
        String url = String.format("%s/maxsocial/socialpass/register", baseUrl);
        JSONObject jsonBody = new JSONBuilder()
                .putAlways("username", username)
                .putAlways("password", password)
                .build();
        PoetRequest request = PoetRequest.newBuilder()
                .url(url)
                .post(jsonBody)
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }

    /**
     * Takes the same body as register on a different path; the returned object is passed back to
     * the caller unchanged.
     */
    public JSONObject login(String username, String password) throws HermsException {
        PoetUtils.assertNotNull(username, "username");
        PoetUtils.assertNotNull(password, "password");
        String url = String.format("%s/maxsocial/socialpass/login", baseUrl);
        JSONObject jsonBody = new JSONBuilder()
                .putAlways("username", username)
                .putAlways("password", password)
                .build();
        PoetRequest request = PoetRequest.newBuilder()
                .url(url)
                .post(jsonBody)
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }

    /**
     * The phone number is sent under the key "mobilePhone", which loginByMobile uses as well.
     */
    public JSONObject getSmsCode(String phoneNumber) throws HermsException {
        PoetUtils.assertNotNull(phoneNumber, "phoneNumber");
        String url = String.format("%s/maxsocial/socialpass/smsCode", baseUrl);
        JSONObject jsonBody = new JSONBuilder()
                .putAlways("mobilePhone", phoneNumber)
                .build();
        PoetRequest request = PoetRequest.newBuilder()
                .url(url)
                .post(jsonBody)
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }

    /**
     * Sends the phone number together with the code from the SMS request.
     */
    public JSONObject loginByMobile(String phoneNumber, String smsCode) throws HermsException {
        PoetUtils.assertNotNull(phoneNumber, "phoneNumber");
        PoetUtils.assertNotNull(smsCode, "smsCode");
        String url = String.format("%s/maxsocial/socialpass/loginByMobile", baseUrl);
        JSONObject jsonBody = new JSONBuilder()
                .putAlways("mobilePhone", phoneNumber)
                .putAlways("smsCode", smsCode)
                .build();
        PoetRequest request = PoetRequest.newBuilder()
                .url(url)
                .post(jsonBody)
                .headers(RequestAuth.buildHeaders())
                .build();
        return client.requestJSONObject(request);
    }
}
