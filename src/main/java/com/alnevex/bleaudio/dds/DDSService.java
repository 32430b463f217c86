/*
 * Starting this service with action "start" brings up the voice engine. The service returns no
 * binder and keeps no state of its own, so other components must register for the three broadcasts
 * to learn the outcome. The engine stays alive until the service is destroyed.
 */
package com.alnevex.bleaudio.dds;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.aispeech.dui.dds.DDS;
import com.blankj.utilcode.util.LogUtils;

/**
 * 语音服务：action "start" 初始化语音引擎，并把引擎的回调转成广播
 * alnevex.intent.action.init_complete / auth_success / auth_failed；销毁时释放引擎
 */
public class DDSService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action leaves the engine untouched.
        if (intent != null && "start".equals(intent.getAction())) {
            DDS.getInstance().init(getApplicationContext(), new DDS.InitListener() {
                @Override
                public void onInitComplete(boolean isFull) {
                    LogUtils.d("---DDS onInitComplete---" + isFull);
                    // The broadcasts carry no extras, so isFull and the auth error details reach
                    // only the log.
                    sendBroadcast(new Intent("alnevex.intent.action.init_complete"));
                }
            }, new DDS.AuthListener() {
                @Override
                public void onAuthSuccess() {
                    sendBroadcast(new Intent("alnevex.intent.action.auth_success"));
                }

                @Override
                public void onAuthFailed(String errId, String error) {
                    LogUtils.e("---DDS onAuthFailed---" + errId + ":" + error);
                    sendBroadcast(new Intent("alnevex.intent.action.auth_failed"));
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DDS.getInstance().release();
    }
}
