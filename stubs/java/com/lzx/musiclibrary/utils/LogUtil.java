// Stand-in for MusicLibrary 1.3.3 (not served): its log helper.
package com.lzx.musiclibrary.utils;

import android.util.Log;

public class LogUtil {
    public static void e(String msg) {
        Log.e("MusicLibrary", msg);
    }
}
