/* Stand-in for the Weibo SDK: only what this project calls; the Weibo app is not here. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
