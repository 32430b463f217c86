/*
 * Runs once per app process before any activity: stores itself in a static field, initialises the
 * utility, HTTP, BLE, music and Umeng libraries with this context, and then copies the saved
 * long-light switch into MyConstants so later code can read it without opening preferences.
 */
package com.alnevex.bleaudio;

import android.app.Application;

import com.alnevex.bleaudio.utils.MyConstants;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.clj.fastble.BleManager;
import com.lzx.musiclibrary.manager.MusicManager;
import com.lzy.okgo.OkGo;
import com.umeng.commonsdk.UMConfigure;

public class CommonApplication extends Application {
    public static CommonApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        Utils.init(this);
        OkGo.getInstance().init(this);
        BleManager.getInstance().init(this);
        MusicManager.get().init(this);
        UMConfigure.init(this, getString(R.string.umeng_app_key), "default", UMConfigure.DEVICE_TYPE_PHONE, null);
        MyConstants.isLongLight = SPUtils.getInstance("bleaudio").getBoolean(MyConstants.SP_OPEN_LONG_LIGHT, false);
    }
}
