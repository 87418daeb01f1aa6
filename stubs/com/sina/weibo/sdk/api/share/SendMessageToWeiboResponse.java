/* Stand-in for the Weibo SDK: only what this project calls; the Weibo app is not here. */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

/**
 * The answer that Weibo sends back with the share's intent: "_weibo_resp_errcode" is 0 (ok),
 * 1 (cancelled) or 2 (failed).
 */
public class SendMessageToWeiboResponse {
    public int errCode;

    public SendMessageToWeiboResponse(Bundle bundle) {
        errCode = bundle.getInt("_weibo_resp_errcode");
    }
}
