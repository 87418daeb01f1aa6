/*
 * Integer codes naming the five share targets: Weibo, QQ friend, QZone, WeChat friend and WeChat
 * timeline.
 */
package com.dalvomex.social.thirdparty.share;

public interface ShareType {
    int TYPE_SINA = 0;
    int TYPE_QQ_FRIEND = 1;
    int TYPE_QQ_ZONE = 2;
    int TYPE_WEIXIN_FRIEND = 3;
    int TYPE_WEIXIN_TIMELINE = 4;
}
