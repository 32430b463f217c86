// Stand-in for utilcode 1.x TimeUtils (registry serves only 1.30.7, AndroidX-based): the current time.
package com.blankj.utilcode.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    public static long getNowMills() {
        return System.currentTimeMillis();
    }

    public static String getNowString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
