// Stand-in for utilcode 1.x ScreenUtils (registry serves only 1.30.7, AndroidX-based): full screen and the system screen-off timeout.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

public final class ScreenUtils {
    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // needs WRITE_SETTINGS
    public static void setSleepDuration(int duration) {
        Settings.System.putInt(Utils.getApp().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, duration);
    }

    // -1 when the system has no value
    public static int getSleepDuration() {
        return Settings.System.getInt(Utils.getApp().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }
}
