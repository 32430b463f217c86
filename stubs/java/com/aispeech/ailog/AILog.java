// Stand-in for the AISpeech DUI SDK's logger (not served): writes to the Android log.
package com.aispeech.ailog;

import android.util.Log;

public class AILog {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
