// Stand-in for utilcode 1.x ToastUtils (registry serves only 1.30.7, AndroidX-based): short toasts on the main thread.
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showShort(final CharSequence text) {
        Runnable show = new Runnable() {
            public void run() { Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show(); }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else MAIN.post(show);
    }
}
