/*
 * Base class for per-platform share implementations. Its constructor ties the provider to its
 * Platform and keeps the Activity that subclasses use for SDK calls and toasts. Subclasses must
 * implement shareItem; the other hooks default to not handling results or intents, being
 * supported, and needing no cleanup.
 */
package com.dalvomex.social.thirdparty.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.thirdparty.param.ShareItem;
import com.dalvomex.social.thirdparty.platform.Platform;

public abstract class ShareProvider {
    protected Platform platform;
    protected Activity activity;

    public ShareProvider(final Activity activity, final Platform platform) {
        this.platform = platform;
        // Registers this provider on the platform, so the platform must be non-null.
        this.platform.setShareProvider(this);
        this.activity = activity;

    }

    public abstract void shareItem(ShareItem shareItem, final EventListener listener);

    /**
     * Subclasses return true when they consumed the result, so the caller can stop dispatching.
     */
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        return false;
    }

    public boolean onNewIntent(final Intent intent) {
        return false;
    }

    public boolean isSupported(final Context context) {
        return true;
    }

    public void dispose() {

    }
}
