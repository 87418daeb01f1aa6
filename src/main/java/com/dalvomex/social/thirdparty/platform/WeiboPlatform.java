package com.dalvomex.social.thirdparty.platform;

/**
 * Weibo platform; it needs only the app id.
 */
public class WeiboPlatform extends Platform {

    public WeiboPlatform(String appId) {
        super(appId, null);
    }
}
