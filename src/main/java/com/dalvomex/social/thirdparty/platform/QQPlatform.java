package com.dalvomex.social.thirdparty.platform;

/**
 * QQ platform; it needs only the app id.
 */
public class QQPlatform extends Platform {

    public QQPlatform(String appId) {
        super(appId, null);
    }
}
