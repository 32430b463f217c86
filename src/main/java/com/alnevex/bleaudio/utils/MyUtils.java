package com.alnevex.bleaudio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.WindowManager;

import com.blankj.utilcode.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Locale;

public class MyUtils {

    private static long lastClickTime;

    /**
     * @return true if the click is accepted, false for a repeat within a second of the last one
     */
    public static boolean isClickAccepted() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * Starts the launcher activity in a fresh task and ends this process.
     */
    public static void relaunchApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    /**
     * 屏幕常亮
     */
    public static void keepScreenLongLight(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * @return the milliseconds as mm:ss
     */
    public static String formatMusicTime(long millis) {
        return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
    }

    /**
     * 上传用户行为: posts a form with token, time (epoch ms) and data (the record's JSON) to
     * /appserver/api/behavior/upload; the server stores the record and answers
     * {"success":true,"msg":"ok"}.
     */
    public static void sendUserBehavior(Context context, String token, String time, String json) {
        OkGo.<String>post("https://api.example/appserver/api/behavior/upload")
                .tag(context)
                .params("token", token)
                .params("time", time)
                .params("data", json)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.d("sendUserBehavior---response:" + response.body());
                    }
                });
    }
}
