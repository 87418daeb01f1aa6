package com.dalvomex.social.thirdparty.platform;

/**
 * WeChat platform; the secret is used for the token exchange.
 */
public class WechatPlatform extends Platform {

    public WechatPlatform(String appId, String appSecret) {
        super(appId, appSecret);
    }
}
