/* Stand-in for the WeChat SDK: only what this project calls; the WeChat app is not here. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
