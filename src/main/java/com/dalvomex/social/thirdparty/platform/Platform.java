/*
 * Holds one platform's app credentials and OAuth session state, and links it to the auth and share
 * providers that use it. The app id and secret are fixed at construction; the token, refresh
 * token, expiry, user id, redirect URL and scopes are set later through setters. Share providers
 * register themselves here from the ShareProvider constructor and read the app id, redirect URL,
 * scopes and access token from it. The Weibo share provider writes a fresh token set back after a
 * successful request. Type gives each platform the key names under which its app id and secret are
 * looked up.
 */
package com.dalvomex.social.thirdparty.platform;

import android.text.TextUtils;

import com.dalvomex.social.thirdparty.auth.AuthProvider;
import com.dalvomex.social.thirdparty.share.ShareProvider;

public abstract class Platform {
    private String platformId;
    private String accessToken;
    private String refreshToken;
    /**
     * Copied from the Weibo token's expiry time by WeiboShareProvider; isTokenValid does not
     * consult it.
     */
    private long expires;

    private final String appId;
    private final String appSecret;
    private String redirectUrl;

    private String scopes;
    private AuthProvider authProvider;
    private ShareProvider shareProvider;

    /**
     * Default comma-separated scope list that getScopes returns whenever no custom scopes were
     * set.
     */
    public static final String SCOPE =
            "email,"
                    + "direct_messages_read,"
                    + "direct_messages_write,"
                    + "friendships_groups_read,"
                    + "friendships_groups_write,"
                    + "statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    /**
     * Each constant derives two key names by appending suffixes to its field, e.g. WEIBO gives
     * "ml_sina_weibo_app_id" and "ml_sina_weibo_app_secret".
     */
    public enum Type {
        WEIBO("ml_sina_weibo"), WECHAT("ml_wechat"), QQ("ml_qq");

        private String appIdKey;
        private String appSecretKey;

        Type(String field) {
            this.appIdKey = field + "_app_id";
            this.appSecretKey = field + "_app_secret";
        }

        public String getAppIdKey() {
            return appIdKey;
        }

        public String getAppSecretKey() {
            return appSecretKey;
        }
    }

    public void setAuthProvider(AuthProvider authProvider) {
        this.authProvider = authProvider;
    }

    public void setShareProvider(ShareProvider shareProvider) {
        this.shareProvider = shareProvider;
    }

    /**
     * App id and secret are final, so a Platform is bound to one app for its whole life.
     */
    public Platform(final String appId, final String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getScopes() {
        // The two branches return different shapes: with scopes unset the bare SCOPE list comes
        // back, while setScopes("email") makes this return "&scope=email" with the query prefix
        // included.
        return this.scopes == null ? SCOPE : "&scope=" + this.scopes;
    }

    public void setScopes(final String scopes) {
        this.scopes = scopes;
    }

    @Override
    public String toString() {
        // Builds a readable dump of every field, including the access token, refresh token and app
        // secret, in declaration order.
        final StringBuilder sb = new StringBuilder("Platform{");
        sb.append("platformId='").append(platformId).append('\'');
        sb.append(", accessToken='").append(accessToken).append('\'');
        sb.append(", refreshToken='").append(refreshToken).append('\'');
        sb.append(", expires=").append(expires);
        sb.append(", appId='").append(appId).append('\'');
        sb.append(", appSecret='").append(appSecret).append('\'');
        sb.append(", redirectUrl='").append(redirectUrl).append('\'');
        sb.append(", scopes='").append(scopes).append('\'');
        sb.append(", authProvider=").append(authProvider);
        sb.append(", shareProvider=").append(shareProvider);
        sb.append('}');
        return sb.toString();
    }

    public boolean isTokenValid() {
        // A token counts as valid as soon as it is non-null and non-empty; expiry is not checked.
        return !TextUtils.isEmpty(accessToken);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAccessToken() {
        // Maps a missing token to "" so callers such as the Weibo request path never receive null.
        return accessToken == null ? "" : accessToken;
    }

    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }
}
