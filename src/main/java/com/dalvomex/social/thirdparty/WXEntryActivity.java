/*
 * Receives Wechat SDK callbacks for both login and share requests and routes their results to the
 * listener held statically on WechatAuthProvider. On create and on each new intent it builds an
 * IWXAPI with the Wechat platform's app ID and gives the intent to the SDK, which calls onResp. A
 * successful login response is checked against the one-time state saved by
 * WechatAuthProvider.login. Its code is then exchanged for tokens by AuthTask on a separate
 * thread, and AuthTask finishes the activity; every other path finishes it here.
 */
package com.dalvomex.social.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.MLHermes;
import com.dalvomex.social.thirdparty.auth.WechatAuthProvider;
import com.dalvomex.social.thirdparty.platform.Platform;
import com.dalvomex.social.thirdparty.platform.WechatPlatform;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信授权的Activity类,注意，该类不要修改类名，修改包名时也要一起修改
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;
    private WechatPlatform wechatPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires MLHermes to return a WechatPlatform for the WECHAT type, otherwise it
        // throws ClassCastException.
        wechatPlatform = (WechatPlatform) MLHermes.getPlatform(Platform.Type.WECHAT);
        wxApi = WXAPIFactory.createWXAPI(this, wechatPlatform.getAppId(), false);
        // The SDK parses the launching intent and calls back into onReq or onResp on this object.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so getIntent on the next line returns the new one
        // rather than the intent that first launched the activity.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
    }

    // onReq和onResp方法由微信终端回调
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        EventListener eventListener = WechatAuthProvider.eventListener;
        if (baseResp instanceof SendAuth.Resp) {
            int errorCode = ((SendAuth.Resp) baseResp).errCode;
            switch (errorCode) {
                case BaseResp.ErrCode.ERR_OK:
                    String expectedState = WechatAuthProvider.authState;
                    // The saved state is cleared before the comparison, so it can match only one
                    // response; a second response finds null and is reported as an error.
                    WechatAuthProvider.authState = null;
                    String state = ((SendAuth.Resp) baseResp).state;
                    if (null == expectedState || !expectedState.equals(state)) {
                        if (null != eventListener) {
                            eventListener.onError(new HermsException(errorCode, "Unknown error."));
                        }
                        finish();
                        break;
                    }
                    String code = ((SendAuth.Resp) baseResp).code;
                    WechatAuthProvider wechatAuthProvider = new WechatAuthProvider(wechatPlatform);
                    // The token request is blocking network I/O, so it runs off the main thread.
                    // finish is not called here because AuthTask finishes the activity once the
                    // request returns.
                    new Thread(new AuthTask(this, wechatAuthProvider, code, eventListener)).start();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (null != eventListener) {
                        eventListener.onCancel();
                    }
                    finish();
                    break;
                default:
                    if (null != eventListener) {
                        eventListener.onError(new HermsException(errorCode, "Unknown error."));
                    }
                    finish();
                    break;
            }
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            // Share results need no token step, so every outcome is reported directly and finish
            // runs once after the switch.
            int errorCode = ((SendMessageToWX.Resp) baseResp).errCode;
            switch (errorCode) {
                case BaseResp.ErrCode.ERR_OK:
                    if (null != eventListener) {
                        eventListener.onSuccess();
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (null != eventListener) {
                        eventListener.onCancel();
                    }
                    break;
                default:
                    if (null != eventListener) {
                        eventListener.onError(new HermsException(errorCode, "Unknown errors."));
                    }
                    break;
            }
            finish();
        } else {
            // Any other response type reaches no listener and just closes the activity.
            finish();
        }
    }
}
