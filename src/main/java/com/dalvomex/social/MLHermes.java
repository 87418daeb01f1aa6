/*
 * Static entry point that must be initialized before use. initialize keeps the application
 * context, configures RequestAuth with the app id and key, and builds one manager of each kind on
 * the server URL current at that moment. All managers share the main-looper Handler and one
 * single-thread executor, so requests from any manager run one at a time in submission order and
 * every callback arrives on the main thread. The manager getters return null until initialize has
 * run. getPlatform caches one Platform per type, built from string resources whose names come from
 * the type.
 */
package com.dalvomex.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalvomex.social.thirdparty.platform.Platform;
import com.dalvomex.social.thirdparty.platform.QQPlatform;
import com.dalvomex.social.thirdparty.platform.WechatPlatform;
import com.dalvomex.social.thirdparty.platform.WeiboPlatform;
import com.dalvomex.social.utils.Validator;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 初始化会话，进行应用相关的配置等
 */
public class MLHermes {
    public static final String SDK_VERSION = "0.0.9";

    /**
     * Read only inside initialize, so useServer must be called before it to affect the managers.
     */
    private static String serverUrl = "https://api.social.example/2.0";

    /**
     * Cache filled lazily by getPlatform and guarded by lock.
     */
    private static final HashMap<Platform.Type, Platform> platforms = new HashMap<Platform.Type, Platform>();
    private static final Object lock = new Object();

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread: a slow request holds up every queued request of every manager.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private static Context appContext;
    private static String packageName;

    private static CommentManager commentManager;
    private static LocationManager locationManager;
    private static ShuoShuoManager shuoShuoManager;
    private static UserManager userManager;
    private static RelationManager relationManager;


    public static void useServer(String serverUrl) {
        MLHermes.serverUrl = serverUrl;
    }


    /**
     * 初始化模块，应用启动的时候调用。
     *
     * @param applicationContext 应用的上下文
     * @param applicationId      应用的ML的ID
     * @param key                应用的ML的Key
     */
    public static void initialize(Context applicationContext, String applicationId, String key) {
        // Uses 15000 as the connect timeout; in this class the timeout goes only to
        // ShuoShuoManager.
        initialize(applicationContext, applicationId, key, 15000L);
    }

    /**
     * 初始化模块，应用启动的时候调用。
     *
     * @param applicationContext 应用的上下文
     * @param applicationId      应用的ML的ID
     * @param key                应用的ML的Key
     * @param connectTimeout     请求服务连接时间
     */
    public static void initialize(Context applicationContext, String applicationId, String key, long connectTimeout) {
        Validator.assertNotNull(applicationContext, "applicationContext", false);
        // Stores the application context rather than the one passed in, so an Activity passed here
        // is not kept.
        appContext = applicationContext.getApplicationContext();
        packageName = appContext.getPackageName();
        RequestAuth.configure(applicationId, key);
        // Snapshot of the URL; calling useServer later does not reach managers built here.
        String server = serverUrl;
        // Calling initialize again replaces every manager; references obtained earlier keep the
        // URL they were built with.
        commentManager = new CommentManager(server, mainHandler, executor);
        shuoShuoManager = new ShuoShuoManager(server, mainHandler, executor, connectTimeout);
        locationManager = new LocationManager(server, mainHandler, executor);
        relationManager = new RelationManager(server, mainHandler, executor);
        userManager = new UserManager(server, mainHandler, executor);
    }

    /**
     * 获取第三方平台，平台的APP ID等请在res/values/strings.xml中指定相应字符串
     *
     * @param type 要申请的平台type
     */
    public static Platform getPlatform(Platform.Type type) {
        // Fails when initialize has not stored a context yet.
        Validator.assertNotNull(appContext, "application", "please init MLHermes in your application!", false);
        Platform platform = null;
        // Holding the lock across check, build and put means concurrent callers for one type
        // create at most one Platform.
        synchronized (lock) {
            if (platforms.containsKey(type)) {
                platform = platforms.get(type);
            } else {
                String appKey = type.getAppIdKey();
                String secretKey = type.getAppSecretKey();
                // getIdentifier returns 0 when no string resource has that name, which the checks
                // below depend on.
                int appKeyId = appContext.getResources().getIdentifier(appKey, "string", packageName);
                int secretKeyId = appContext.getResources().getIdentifier(secretKey, "string", packageName);
                // The app id resource is required for every type; the secret is read only for the
                // one case below.
                if (appKeyId == 0) {
                    throw new NullPointerException(appKey + " shoud be config in yor string.xml!");
                }
                String appId = appContext.getString(appKeyId);
                Validator.assertNotNull(appId, appKey);
                switch (type) {
                    case WEIBO:
                        platform = new WeiboPlatform(appId);
                        break;
                    case WECHAT:
                        // Only this type needs the secret resource; the other types ignore a
                        // missing one.
                        if (secretKeyId == 0) {
                            throw new NullPointerException(secretKey + " shoud be config in yor string.xml!");
                        }
                        String secret = appContext.getString(secretKeyId);
                        Validator.assertNotNull(secret, secretKey);
                        platform = new WechatPlatform(appId, secret);
                        break;
                    case QQ:
                        platform = new QQPlatform(appId);
                        break;
                    default:
                        break;
                }
                platforms.put(type, platform);
            }
        }
        return platform;
    }

    /**
     * 设置会话令牌
     *
     * @param sessionToken 令牌
     */
    public static void setSessionToken(String sessionToken) {
        // Written straight into RequestAuth, and headers are built when each request runs, so
        // tasks already queued but not yet started also pick up the new token.
        RequestAuth.sessionToken = sessionToken;
    }

    /**
     * 获取评论管理类对象
     */
    public static CommentManager getCommentManager() {
        return commentManager;
    }

    /**
     * 获取地理位置管理类对象
     */
    public static LocationManager getLocationManager() {
        return locationManager;
    }

    /**
     *  获取关系管理类对象
     */
    public static RelationManager getRelationManager() {
        return relationManager;
    }

    /**
     *  获取帖子管理类对象
     */
    public static ShuoShuoManager getShuoShuoManager() {
        return shuoShuoManager;
    }

    /**
     * 获取用户管理类对象
     */
    public static UserManager getUserManager() {
        return userManager;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }



}
