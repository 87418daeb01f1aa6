/*
 * Runs the SocialPassService calls off the caller's thread. Each method submits one task to the
 * shared executor, makes one blocking call and hands the result to callback.postResponse along
 * with the handler. On success the response is passed with a null error; on a HermsException, null
 * is passed with the exception.
 */
package com.dalvomex.social;

import android.os.Handler;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class UserManager {
    private SocialPassService passService;
    private Handler handler;
    private ExecutorService executor;

    /**
     * The constructor is package-private, so the executor and handler come from code in this
     * package.
     */
    UserManager(String baseUrl, Handler handler, ExecutorService executor) {
        this.passService = new SocialPassService(baseUrl);
        this.handler = handler;
        this.executor = executor;
    }

    public void registerInBackground(final String username, final String password, final DataHandler<JSONObject> callback) {
        // The username and password are captured as finals so the task can read them later on the
        // executor thread.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = passService.register(username, password);
                    callback.postResponse(handler, response, null);
                } catch (HermsException e) {
                    callback.postResponse(handler, null, e);
                }
            }
        });
    }

    public void loginInBackground(final String username, final String password, final DataHandler<JSONObject> callback) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = passService.login(username, password);
                    callback.postResponse(handler, response, null);
                } catch (HermsException e) {
                    callback.postResponse(handler, null, e);
                }
            }
        });
    }

    /**
     * There is no result to return, so success is reported as two nulls, and the server's reply is
     * discarded.
     */
    public void getSmsCodeInBackground(final String phoneNumber, final DataHandler<Void> callback) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    passService.getSmsCode(phoneNumber);
                    callback.postResponse(handler, null, null);
                } catch (HermsException e) {
                    callback.postResponse(handler, null, e);
                }
            }
        });
    }

    public void loginByMobileNumberInBackground(final String phoneNumber, final String smsCode,
                                                final DataHandler<JSONObject> callback) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = passService.loginByMobile(phoneNumber, smsCode);
                    callback.postResponse(handler, response, null);
                } catch (HermsException e) {
                    callback.postResponse(handler, null, e);
                }
            }
        });
    }
}
