// Stand-in for utilcode 1.x LogUtils (registry serves only 1.30.7, AndroidX-based): logs its arguments with android.util.Log.
package com.blankj.utilcode.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public final class LogUtils {
    private static final String TAG = "LogUtils";

    public static void d(Object... contents) { Log.d(TAG, text(contents)); }

    public static void e(Object... contents) { Log.e(TAG, text(contents)); }

    public static void i(Object... contents) { Log.i(TAG, text(contents)); }

    private static String text(Object[] contents) {
        return contents.length == 1 ? String.valueOf(contents[0]) : TextUtils.join(", ", Arrays.asList(contents));
    }
}
