/*
 * Base for the platform tests, run under Robolectric. Before each test, the SDK is initialized
 * against the Robolectric application, and a new Activity is built and set up to host logins and
 * shares. install registers a package with the shadow package manager at a chosen version code, so
 * provider checks find it installed. Outcome records which listener callback fired.
 */
package com.dalvomex.social.thirdparty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.MLHermes;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An initialized SDK and a host activity; the platform apps are installed only where a test says.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Apps {
    /**
     * Rebuilt before every test, so started-activity queues do not carry over.
     */
    Activity activity;

    @Before
    public void initialize() {
        MLHermes.initialize(RuntimeEnvironment.getApplication(), "app", "key");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Lets tests control both whether a package is present and its versionCode. ShareTest relies
     * on the version when it installs Weibo at two different versions.
     */
    static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Records which outcome a listener got. */
    static class Outcome implements EventListener {
        /**
         * Overwritten by each callback, so tests read it right after a call. Tests reset it to
         * null when a later call might not fire a callback at all.
         */
        String what;
        /**
         * Set only by onError and never cleared by onSuccess or onCancel, so an earlier error
         * stays here after a later success.
         */
        HermsException error;

        @Override
        public void onSuccess() {
            what = "success";
        }

        @Override
        public void onError(HermsException e) {
            what = "error";
            error = e;
        }

        @Override
        public void onCancel() {
            what = "cancel";
        }
    }
}
