/* Stand-in for the Weibo SDK: only what this project calls; the Weibo app is not here. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * The API level is the installed Weibo app's version code. A share is handed to the app by an
 * intent with the extras "_weibo_transaction", "appKey" and, from the multi-message,
 * "_weibo_text", "_weibo_imagePath" and the media object's "_weibo_media_title",
 * "_weibo_media_description", "_weibo_media_actionUrl", "_weibo_media_dataUrl" (music, video) and
 * "_weibo_media_thumbData"; the answer comes back through the app's own onNewIntent.
 */
public class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    /**
     * The app key is ignored in this stub, while the Weibo SDK's API object keeps it for
     * registerApp.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api(context);
    }

    private static class Api implements IWeiboShareAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp() {
            // Only checks that Weibo is installed in this stub, while the Weibo SDK registers the
            // app key with the Weibo app.
            return isWeiboAppInstalled();
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return getWeiboAppSupportAPI() != -1;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            // In this stub this is the same as isWeiboAppInstalled, while the Weibo SDK also
            // checks that the installed app supports the share API.
            return isWeiboAppInstalled();
        }

        @Override
        public int getWeiboAppSupportAPI() {
            try {
                return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            }
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                                   WeiboAuthListener listener) {
            if (!isWeiboAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE)
                    .putExtra("_weibo_transaction", request.transaction)
                    .putExtra("appKey", authInfo.appKey);
            if (request instanceof SendMultiMessageToWeiboRequest) {
                putMessage(intent, ((SendMultiMessageToWeiboRequest) request).multiMessage);
            }
            activity.startActivity(intent);
            return true;
        }

        private static void putMessage(Intent intent, WeiboMultiMessage message) {
            if (message.textObject != null) {
                intent.putExtra("_weibo_text", message.textObject.text);
            }
            if (message.imageObject != null) {
                intent.putExtra("_weibo_imagePath", message.imageObject.imagePath);
            }
            BaseMediaObject media = message.mediaObject;
            if (media != null) {
                intent.putExtra("_weibo_media_title", media.title)
                        .putExtra("_weibo_media_description", media.description)
                        .putExtra("_weibo_media_actionUrl", media.actionUrl)
                        .putExtra("_weibo_media_thumbData", media.thumbData);
                if (media instanceof MusicObject) {
                    intent.putExtra("_weibo_media_dataUrl", ((MusicObject) media).dataUrl);
                } else if (media instanceof VideoObject) {
                    intent.putExtra("_weibo_media_dataUrl", ((VideoObject) media).dataUrl);
                }
            }
        }
    }
}
