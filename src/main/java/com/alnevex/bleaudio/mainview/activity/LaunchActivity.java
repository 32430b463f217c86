/*
 * Drives the splash screen. It starts a 30-second watchdog timer, checks the network and runtime
 * permissions, starts DDSService, and polls the DDS engine on a pool thread until it finishes
 * initialising. If the engine is not yet authorized it asks it to authorize, and the result
 * arrives through the auth broadcast receiver. Once authorized, saved credentials decide between
 * an automatic login request and LoginActivity; a successful login stores the profile and opens
 * MainActivity. gotoLogin and gotoMain both cancel the timer and set voiceIntSuccess, which keeps
 * the timer from offering a relaunch. A launcher start while the task already has other activities
 * skips all of this and goes straight to MainActivity.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aispeech.ailog.AILog;
import com.aispeech.dui.dds.DDS;
import com.aispeech.dui.dds.exceptions.DDSNotInitCompleteException;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.dds.DDSService;
import com.alnevex.bleaudio.mainview.entity.LoginUserRs;
import com.alnevex.bleaudio.mainview.music.utility.ThreadPoolUtil;
import com.alnevex.bleaudio.utils.CountDownTimerUtil;
import com.alnevex.bleaudio.utils.DialogHelper;
import com.alnevex.bleaudio.utils.MyConstants;
import com.alnevex.bleaudio.utils.MyUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.List;

public class LaunchActivity extends BaseActivity {

    @BindView(R.id.tv_loading)
    TextView tvLoading;
    @BindView(R.id.ll_loading)
    AutoLinearLayout llLoading;

    /**
     * Created on a pool thread by startTimerRunnable, so it can still be null when gotoLogin,
     * gotoMain or onDestroy run.
     */
    private CountDownTimerUtil countDownTimer;
    /**
     * Set to true only by gotoLogin and gotoMain; the timer's onFinish reads it to decide whether
     * startup stalled.
     */
    private boolean voiceIntSuccess;
    private AlertDialog dialog;
    /**
     * onStart runs every time the activity becomes visible, so this flag keeps the receiver from
     * being registered more than once.
     */
    private boolean authRegistered;
    /**
     * All nine permissions are checked together, so a single missing one sends startup into the
     * request flow.
     */
    private String[] stringsPermission = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.READ_CONTACTS
            , Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Receives the outcome of the DDS.doAuth calls made in checkDDSReady and below. A success
     * broadcast leads to login only if the engine also reports isAuthSuccess.
     */
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "alnevex.intent.action.auth_success")) {
                try {
                    if (DDS.getInstance().isAuthSuccess()) {
                        MyConstants.isIninSbc = true;
                        attemptCheckLogin();
                    }
                } catch (DDSNotInitCompleteException e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(intent.getAction(), "alnevex.intent.action.auth_failed")) {
                // Each failure broadcast starts another authorization attempt, so failures keep
                // re-triggering auth until one succeeds or the activity is destroyed.
                try {
                    DDS.getInstance().doAuth();
                } catch (DDSNotInitCompleteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher intent is routed straight to MainActivity only when another activity
        // already roots the task. A fresh start falls through to the normal splash flow.
        if (!isTaskRoot()) {
            String action = getIntent().getAction();
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                gotoMain();
                finish();
                // Nulling the receiver makes onDestroy skip unregisterReceiver for a receiver that
                // was never registered.
                authReceiver = null; // onStart never registers it on this path
                return;
            }
        }
        setContentView(R.layout.activity_launch);
        ButterKnife.bind(this);
        llLoading.setVisibility(View.VISIBLE);
        // Starting the watchdog before the network and permission checks means every path that
        // stalls is still covered by the 30-second relaunch dialog.
        ThreadPoolUtil.getInstance().submit(startTimerRunnable);
        final boolean connected = NetworkUtils.isConnected();
        // With no network, startup stops after the toast and nothing is started. The timer then
        // expires and offers a reload.
        if (!connected) {
            ToastUtils.showShort("网络未连接，请检查网络后重启应用!");
        } else if (PermissionUtils.isGranted(stringsPermission)) {
            startService();
        } else {
            requestPhonePermissions();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (authRegistered) {
            return; // registered once, until onDestroy
        }
        authRegistered = true;
        /**
         * 注册广播
         */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("alnevex.intent.action.auth_success");
        intentFilter.addAction("alnevex.intent.action.auth_failed");
        registerReceiver(authReceiver, intentFilter);
    }

    /**
     * 发送手机信息权限申请
     */
    private void requestPhonePermissions() {
        PermissionUtils.permission(stringsPermission)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final ShouldRequest shouldRequest) {
                        // The listed text only describes the permission groups to the user; the
                        // actual request covers every entry of stringsPermission.
                        DialogHelper.showInitPermissionDialog("使用电话,存储空间,麦克风,通讯录,位置信息", shouldRequest);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        LogUtils.d("获取到权限：" + permissionsGranted);
                        startService();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever,
                                         List<String> permissionsDenied) {
                        // Denial only logs, so startup stalls here until the 30-second timer shows
                        // the relaunch dialog.
                        if (!permissionsDeniedForever.isEmpty()) {//勾选了不再提醒
                        }
                        LogUtils.d(permissionsDeniedForever, permissionsDenied);
                    }
                })
                .theme(new PermissionUtils.ThemeCallback() {
                    @Override
                    public void onActivityCreate(Activity activity) {
                        ScreenUtils.setFullScreen(activity);
                    }
                })
                .request();
    }

    /**
     * Reached either directly from onCreate or from the permission callback once everything is
     * granted.
     */
    private void startService() {
        LogUtils.e("-----READ_PHONE_STATE权限打开-----" + MyConstants.USER_LAT + MyConstants.USER_LNG);
        Intent i = new Intent(LaunchActivity.this, DDSService.class);
        i.setAction("start");
        startService(i);
        // checkDDSReady blocks in a sleep loop, so it is run on the thread pool rather than the UI
        // thread.
        ThreadPoolUtil.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                checkDDSReady();
            }
        });
    }


    /**
     * 轮询语音初始化状态
     */
    public void checkDDSReady() {
        // Polls every 800 ms until the init status becomes 1 or 2. There is no upper bound on the
        // wait here; only the watchdog timer limits how long the user waits.
        while (DDS.getInstance().getInitStatus() != 2 && DDS.getInstance().getInitStatus() != 1) {
            AILog.w("AAA", "waiting  init complete finish...");
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                // An interrupt is only printed and the loop continues, so interruption does not
                // end the wait.
                e.printStackTrace();
            }
        }

        try {
            if (DDS.getInstance().isAuthSuccess()) {
                MyConstants.isIninSbc = true;
                attemptCheckLogin();
            } else {
                // The result is not returned here; it arrives later as an auth_success or
                // auth_failed broadcast handled by authReceiver.
                DDS.getInstance().doAuth();
            }
        } catch (DDSNotInitCompleteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 30 s timer ticking every 1 s. Each tick only logs the remaining milliseconds, for
     * example 29000, 28000 and so on. At the end it hides the loading view and offers a relaunch,
     * unless login or main was already reached.
     */
    Runnable startTimerRunnable = new Runnable() {
        @Override
        public void run() {
            /**
             * 启动倒计时,超时30秒仍未加载完成则提示重新加载
             */
            countDownTimer = new CountDownTimerUtil(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d("---重启app---倒计时：" + millisUntilFinished);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // voiceIntSuccess is written on other threads. Once gotoLogin or
                            // gotoMain has run, the timer is also cancelled, so this check covers
                            // the case where onFinish was already queued.
                            if (!voiceIntSuccess) {
                                llLoading.setVisibility(View.INVISIBLE);
                                showReLaunchDialog("加载失败，是否重试?");
                            }
                        }
                    });
                }
            }.start();
        }
    };

    /**
     * Cancels the watchdog and marks startup as finished before leaving for the login screen.
     */
    private void gotoLogin() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        voiceIntSuccess = true;
        Intent loginIntent = new Intent(LaunchActivity.this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    private void gotoMain() {
        // the timer is not started yet when called straight from onCreate
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        voiceIntSuccess = true;
        // Records the sign-in with analytics using the userId from preferences. On the early
        // launcher path this is whatever was saved by a previous login.
        MobclickAgent.onEvent(this, "0101");
        MobclickAgent.onProfileSignIn(spInstance.getString("userId"));
        MyConstants.userLogin = true;
        MyConstants.isIninSbc = true;
        Intent mainIntent = new Intent(LaunchActivity.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Builds the dialog on the UI thread and dismisses any dialog still held in the field first,
     * so at most one is showing. onPause dismisses it as well.
     */
    private void showDoAuthDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
                builder.setMessage("未授权");
                builder.setPositiveButton("做一次授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Retrying only starts authorization again; the dialog closes and the
                            // outcome still comes through authReceiver.
                            DDS.getInstance().doAuth();
                        } catch (DDSNotInitCompleteException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ToastUtils.showShort("语音初始化失败");
                        dialog.dismiss();
                        finish();
                    }
                });
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = builder.create();
                dialog.show();
            }
        });

    }

    private void attemptCheckLogin() {
        final String userName = spInstance.getString("userMobile", "");
        final String userPassWord = spInstance.getString("userPassWord", "");
        // Both stored values must be non-empty to try an automatic login. If either is missing,
        // for example after a first install, the user goes to LoginActivity.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPassWord)) {
            attemptLogin(userName, userPassWord);
        } else {
            gotoLogin();
        }
    }

    private void attemptLogin(String userName, String passWord) {
        // The request is tagged with this activity so OkGo can match it to this screen. Only
        // onSuccess is overridden; if it is never reached, the watchdog's onFinish is what offers
        // a relaunch.
        OkGo.<String>post("https://api.example/api/user/login")
                .tag(this)
                .params("phone", userName)
                .params("password", passWord)
                .params("isNev", 2)
                .params("mapType", "GCJ02")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson mGson = new Gson();
                        final LoginUserRs loginUserRs = mGson.fromJson(response.body(), LoginUserRs.class);
                        LogUtils.d("login---response:" + loginUserRs.isSuccess());
                        // A body that parses but reports failure, such as a changed password,
                        // falls back to the manual login screen.
                        if (loginUserRs.isSuccess()) {
                            // Each profile field overwrites preferences and MyConstants only when
                            // the server sent a non-empty value, so older saved values survive
                            // missing fields.
                            if (!TextUtils.isEmpty(loginUserRs.getData().getMobile())) {
                                spInstance.put("userMobile", loginUserRs.getData().getMobile());
                                MyConstants.USER_PHONE_NUMBER = loginUserRs.getData().getMobile();
                            }
                            if (!TextUtils.isEmpty(loginUserRs.getData().getUserFullname())) {
                                spInstance.put("userFullName", loginUserRs.getData().getUserFullname());
                            }
                            if (!TextUtils.isEmpty(loginUserRs.getData().getUserName())) {
                                spInstance.put("userName", loginUserRs.getData().getUserName());
                            }
                            if (!TextUtils.isEmpty(loginUserRs.getData().getGender())) {
                                spInstance.put("userGender", loginUserRs.getData().getGender());
                            }
                            if (!TextUtils.isEmpty(loginUserRs.getData().getUserId())) {
                                spInstance.put("userId", loginUserRs.getData().getUserId());
                                MyConstants.USER_ID = loginUserRs.getData().getUserId();
                            }
                            if (!TextUtils.isEmpty(loginUserRs.getData().getFaceImg())) {
                                spInstance.put("sp_user_face_image", loginUserRs.getData().getFaceImg());
                                MyConstants.USER_FACE_IMAGE = loginUserRs.getData().getFaceImg();
                            }
                            // Unlike the fields above, the token is stored unconditionally, even
                            // if it is empty.
                            spInstance.put("sp_user_token", loginUserRs.getData().getToken());
                            MyConstants.USER_TOKEN = loginUserRs.getData().getToken();
                            gotoMain();
                        } else {
                            gotoLogin();
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here stops the auth dialog from outliving the visible activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only on the early launcher path in onCreate, where the receiver was never
        // registered.
        if (authReceiver != null) {
            unregisterReceiver(authReceiver);
        }
        if (countDownTimer != null) {
            // Stops a timer that is still running from calling showReLaunchDialog after this
            // activity is gone.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reinflating and rebinding replaces the views, so tvLoading and llLoading point at the
        // new layout afterwards.
        setContentView(R.layout.activity_launch);
        ButterKnife.bind(this);
    }

    /**
     * 重新启动对话框
     */
    public void showReLaunchDialog(String msg) {
        // The dialog is attached to whatever activity is currently on top, and nothing is shown
        // when there is none. Because it is not cancelable, the user must choose between reloading
        // and exiting.
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity != null) {
            new AlertDialog.Builder(topActivity)
                    .setMessage(msg)
                    .setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyUtils.relaunchApp(LaunchActivity.this);
                        }
                    })
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.exitApp();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }
}
