/*
 * Logs in through the Wechat SDK in two steps. login checks that Wechat is installed, stores the
 * caller's listener and a fresh random state in static fields, and sends an auth request. The
 * response arrives in WXEntryActivity, which compares the state and, on a match, calls
 * requestAccessToken on a background thread with the returned code. requestAccessToken exchanges
 * the code for tokens over HTTP and writes them to the platform. Because the listener and state
 * are static, a new login overwrites whatever an earlier pending login stored.
 */
package com.dalvomex.social.thirdparty.auth;

import android.app.Activity;
import android.content.Context;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.thirdparty.platform.Platform;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 微信的登录Provider
 */
public class WechatAuthProvider extends AuthProvider {

    /**
     * JSON keys read from the token endpoint's response in requestAccessToken.
     */
    public static final String WECHAT_ACCESS_TOKEN = "access_token";

    public static final String WECHAT_REFRESH_TOKEN = "refresh_token";

    public static final String WECHAT_EXPIRES = "expires_in";

    public static final String WECHAT_OPENID = "openid";

    private IWXAPI wxApi;

    /**
     * Static because WXEntryActivity is created by the SDK and has no reference to the provider
     * that started the login.
     */
    public static EventListener eventListener;

    /**
     * One-time value sent with the auth request; WXEntryActivity compares it with the response's
     * state and then clears it.
     */
    public static String authState;

    public WechatAuthProvider(Platform platform) {
        super(platform);
    }

    /**
     * 启动微信登录界面
     */
    @Override
    public void login(Activity activity, final EventListener listener) {
        // isSupported reads wxApi, so the API object is created and registered here, before the
        // installation check.
        wxApi = WXAPIFactory.createWXAPI(activity, platform.getAppId(), true);
        wxApi.registerApp(platform.getAppId());
        if (!isSupported(activity)) {
            listener.onError(new HermsException("Wechat is not installed."));
            return;
        }

        // The listener is stored only once Wechat is known to be installed, so a failed check
        // leaves any earlier listener in place.
        WechatAuthProvider.eventListener = listener;

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        String state = newState();
        WechatAuthProvider.authState = state;
        req.state = state;
        wxApi.sendReq(req);
    }

    private static String newState() {
        // 130 random bits printed in base 32 give at most 26 characters (130 / 5 = 26); leading
        // zero bits make the result shorter.
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    /**
     * 获取微信的AccessToken信息
     */
    public void requestAccessToken(String code, final EventListener listener) {
        // execute() blocks, so this method must run off the main thread, as it does inside
        // AuthTask.
        String url = buildAccessTokenUrl(code);
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = httpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                listener.onError(new HermsException(response.code(), response.message()));
                // The response is closed explicitly on this path; on the success path string()
                // reads the body to the end.
                response.close();
                return;
            }

            String jsonString = response.body().string();
            JSONObject jsonObject = new JSONObject(jsonString);
            // optString and optLong return empty text or 0 for absent fields instead of throwing,
            // so only access_token is required.
            if (jsonObject.has(WECHAT_ACCESS_TOKEN)) {
                String accessToken = jsonObject.optString(WECHAT_ACCESS_TOKEN);
                String refreshToken = jsonObject.optString(WECHAT_REFRESH_TOKEN);
                long expires = jsonObject.optLong(WECHAT_EXPIRES);
                String openid = jsonObject.optString(WECHAT_OPENID);

                platform.setAccessToken(accessToken);
                platform.setPlatformId(openid);
                platform.setExpires(expires);
                platform.setRefreshToken(refreshToken);
                listener.onSuccess();
            } else {
                listener.onError(new HermsException("Unknown error occurs."));
            }
        } catch (Exception e) {
            // Network failures, a null body and malformed JSON all end up here and are reported as
            // an error.
            listener.onError(new HermsException(e));
        }
    }

    private String buildAccessTokenUrl(String code) {
        // Builds the query from a HashMap, so the four pairs appear in no fixed order, for example
        // ?grant_type=authorization_code&code=C&appid=A&secret=S.
        StringBuilder urlBuilder = new StringBuilder("https://api.weixin.qq.com/sns/oauth2/access_token");
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("code", code);
        fields.put("appid", platform.getAppId());
        fields.put("secret", platform.getAppSecret());
        fields.put("grant_type", "authorization_code");

        urlBuilder.append("?");
        // first leaves out the '&' before the first pair only.
        boolean first = true;
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (!first) {
                urlBuilder.append("&");
            } else {
                first = false;
            }
            urlBuilder.append(entry.getKey()).append("=").append(entry.getValue());
        }

        return urlBuilder.toString();
    }

    /**
     * 判断微信是否在本机上安装
     */
    @Override
    public boolean isSupported(Context context) {
        return wxApi.isWXAppInstalled();
    }

    @Override
    public void dispose() {
        super.dispose();
        wxApi = null;
    }

}
