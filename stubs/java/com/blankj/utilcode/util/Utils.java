// Stand-in for utilcode 1.x Utils (registry serves only 1.30.7, AndroidX-based): keeps the Application and its live activities.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

public final class Utils {
    private static Application sApp;
    // oldest first; the last one is the top activity
    static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();

    public static void init(Application app) {
        sApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { ACTIVITIES.remove(a); ACTIVITIES.addLast(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { ACTIVITIES.remove(a); ACTIVITIES.addLast(a); }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { ACTIVITIES.remove(a); }
        });
    }

    public static Application getApp() {
        return sApp;
    }
}
