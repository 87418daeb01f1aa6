/*
 * Checks that MLHermes.getPlatform maps each Platform.Type to its own platform class and fills its
 * id and secret from the test application's configuration. It also checks that repeated calls for
 * one type return the same instance.
 */
package com.dalvomex.social.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvomex.social.MLHermes;
import com.dalvomex.social.thirdparty.platform.Platform;
import com.dalvomex.social.thirdparty.platform.QQPlatform;
import com.dalvomex.social.thirdparty.platform.WechatPlatform;
import com.dalvomex.social.thirdparty.platform.WeiboPlatform;

import org.junit.Test;

public class PlatformSetupTest extends Apps {

    @Test
    public void platformsComeFromTheAppsStrings() {
        Platform qq = MLHermes.getPlatform(Platform.Type.QQ);
        assertTrue(qq instanceof QQPlatform);
        assertEquals("qq-test-app", qq.getAppId());
        // Platforms are cached per type, so state stored on one, such as the tokens QQAuthTest
        // checks, is seen by later lookups.
        assertSame(qq, MLHermes.getPlatform(Platform.Type.QQ));

        Platform wechat = MLHermes.getPlatform(Platform.Type.WECHAT);
        assertTrue(wechat instanceof WechatPlatform);
        assertEquals("wx-test-app", wechat.getAppId());
        // The WeChat platform carries a secret as well as an id.
        assertEquals("wx-test-secret", wechat.getAppSecret());

        Platform weibo = MLHermes.getPlatform(Platform.Type.WEIBO);
        assertTrue(weibo instanceof WeiboPlatform);
        assertEquals("weibo-test-app", weibo.getAppId());
        // No secret is configured for Weibo, so getAppSecret returns null rather than an empty
        // string.
        assertNull(weibo.getAppSecret());
    }
}
