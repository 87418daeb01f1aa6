/* Stand-in for the WeChat SDK: only what this project calls; the WeChat app is not here. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * Requests go to the WeChat app by an intent with the extra "wx.req.transaction" and, for a
 * log-in, "wx.req.scope" and "wx.req.state"; for a message, "wx.req.scene", "wx.req.title",
 * "wx.req.description", "wx.req.thumbData" and the media object's own field as "wx.req.text",
 * "wx.req.webpageUrl", "wx.req.imagePath", "wx.req.musicUrl" or "wx.req.videoUrl". Its answer
 * comes back as an intent to the entry activity, with the extras "wx.resp.type" ("auth" or
 * "message"), "wx.resp.errCode" and, for "auth", "wx.resp.code" and "wx.resp.state"; handleIntent
 * turns them into the response.
 */
public class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * appId and checkSignature are ignored in this stub, while the WeChat SDK keeps the app ID
     * and, when checkSignature is true, checks the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Only checks that WeChat is installed in this stub, while the WeChat SDK registers
            // the app ID with WeChat.
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE)
                    .putExtra("wx.req.transaction", req.transaction)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (req instanceof SendAuth.Req) {
                intent.putExtra("wx.req.scope", ((SendAuth.Req) req).scope)
                        .putExtra("wx.req.state", ((SendAuth.Req) req).state);
            } else if (req instanceof SendMessageToWX.Req) {
                intent.putExtra("wx.req.scene", ((SendMessageToWX.Req) req).scene);
                putMessage(intent, ((SendMessageToWX.Req) req).message);
            }
            context.startActivity(intent);
            return true;
        }

        private static void putMessage(Intent intent, WXMediaMessage message) {
            intent.putExtra("wx.req.title", message.title)
                    .putExtra("wx.req.description", message.description)
                    .putExtra("wx.req.thumbData", message.thumbData);
            WXMediaMessage.IMediaObject media = message.mediaObject;
            if (media instanceof WXTextObject) {
                intent.putExtra("wx.req.text", ((WXTextObject) media).text);
            } else if (media instanceof WXWebpageObject) {
                intent.putExtra("wx.req.webpageUrl", ((WXWebpageObject) media).webpageUrl);
            } else if (media instanceof WXImageObject) {
                intent.putExtra("wx.req.imagePath", ((WXImageObject) media).imagePath);
            } else if (media instanceof WXMusicObject) {
                intent.putExtra("wx.req.musicUrl", ((WXMusicObject) media).musicUrl);
            } else if (media instanceof WXVideoObject) {
                intent.putExtra("wx.req.videoUrl", ((WXVideoObject) media).videoUrl);
            }
        }

        /**
         * Only responses reach the handler in this stub and onReq is never called, while the
         * WeChat SDK also passes requests that come from WeChat to onReq.
         */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String type = intent == null ? null : intent.getStringExtra("wx.resp.type");
            BaseResp resp;
            if ("auth".equals(type)) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("wx.resp.code");
                auth.state = intent.getStringExtra("wx.resp.state");
                resp = auth;
            } else if ("message".equals(type)) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra("wx.resp.errCode", BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            // In this stub this is the same as isWXAppInstalled, while the WeChat SDK also checks
            // the installed WeChat's version.
            return isWXAppInstalled();
        }
    }
}
