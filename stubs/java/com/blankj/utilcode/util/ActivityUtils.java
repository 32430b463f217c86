// Stand-in for utilcode 1.x ActivityUtils (registry serves only 1.30.7, AndroidX-based): works on the activities Utils tracks.
package com.blankj.utilcode.util;

import android.app.Activity;

import java.util.ArrayList;

public final class ActivityUtils {
    public static Activity getTopActivity() {
        return Utils.ACTIVITIES.isEmpty() ? null : Utils.ACTIVITIES.getLast();
    }

    public static void finishActivity(Class<?> clz) {
        for (Activity a : new ArrayList<>(Utils.ACTIVITIES)) {
            if (a.getClass().equals(clz)) a.finish();
        }
    }

    public static void finishAllActivities() {
        for (Activity a : new ArrayList<>(Utils.ACTIVITIES)) a.finish();
    }
}
