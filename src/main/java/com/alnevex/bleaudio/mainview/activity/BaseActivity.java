/*
 * Base activity for the app's screens. In onCreate it builds the slide-animation options, sets the
 * status bar colour, opens the "bleaudio" SPUtils store and a Gson instance, and applies the
 * keep-screen-on flag. It also registers a receiver for "broadcast_var_text" that shows or hides a
 * popup pinned to the top of the window with the current voice text. The popup's view and window
 * are created on first use and reused afterwards. The receiver is unregistered and the popup
 * dismissed in onDestroy. startActivity and finish add custom transition animations, and
 * onResume/onPause report to the analytics agent.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aispeech.dui.dds.DDS;
import com.aispeech.dui.dds.exceptions.DDSNotInitCompleteException;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.view.LoadingView;
import com.alnevex.bleaudio.utils.MyConstants;
import com.alnevex.bleaudio.utils.MyUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;

public class BaseActivity extends AppCompatActivity {
    /**
     * Options bundle carrying the enter/exit animations, built once per onCreate so subclasses can
     * pass it to the startActivity overloads that take a Bundle.
     */
    protected Bundle animBundle;
    public Gson mGson;
    /**
     * Null until the first showTopVoiceDialog call, then kept and reused, which is why the dismiss
     * path checks for null.
     */
    private PopupWindow popupWindow;
    public SPUtils spInstance;
    private VarTextReceive varTextReceive;
    /**
     * Inflated once with a null parent and reused as the popup content on every later show.
     */
    private View popupView;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置Activity切换动画
        animBundle = ActivityOptionsCompat.makeCustomAnimation(this.getApplicationContext(), R.anim.anim_activity_enter, R.anim.anim_activity_exit).toBundle();

        BarUtils.setStatusBarColor(this, R.color.clorStateBar);//设置手机状态栏颜色
        spInstance = SPUtils.getInstance("bleaudio");
        mGson = new Gson();


        // Registered here and unregistered in onDestroy, so each created activity receives the
        // text broadcasts while it exists.
        initReceive();


        // The flag is read only when an activity is created, so changing it affects activities
        // created afterwards, not ones already open.
        if (MyConstants.isLongLight) {
            MyUtils.keepScreenLongLight(this, true);
        } else {
            MyUtils.keepScreenLongLight(this, false);
        }
    }

    private void initReceive() {
        varTextReceive = new VarTextReceive();
        //创建意图过滤器
        IntentFilter filter = new IntentFilter();
        // Must match the action string checked in VarTextReceive.onReceive.
        filter.addAction("broadcast_var_text");
        //注册广播
        registerReceiver(varTextReceive, filter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so all menu selections count as consumed, though only the
        // home item (finish) does anything.
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing animation replaces the default transition.
        overridePendingTransition(R.anim.anim_activity_finish_enter, R.anim.anim_activity_finish_exit);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_activity_exit);
    }

    /**
     * Starts an activity without the custom transition that the startActivity override adds.
     */
    public void startActivitySuper(Intent intent) {
        super.startActivity(intent);
    }

    public void dissMissTopVoiceDialog() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


    public void showHideTopVoiceDialog(String varText, boolean hide) {
        // Posted to the UI thread so callers on background threads can drive the popup. This
        // mirrors the receiver's show/hide choice.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hide) {
                    dissMissTopVoiceDialog();
                } else {
                    showTopVoiceDialog(varText);
                }

            }
        });
    }

    boolean topVoiceIsShow = false;

    public void showTopVoiceDialog(String varText) {


        if (popupView == null) {
            popupView = LayoutInflater.from(this).inflate(R.layout.view_top_popwindow, null);
        }

        TextView var_text = (TextView) popupView.findViewById(R.id.tv_var_text);
        ImageView iv_dismiss_top_pop = popupView.findViewById(R.id.iv_dismiss_top_pop);
        AutoRelativeLayout rl_speak_btn = popupView.findViewById(R.id.rl_speak_btn);
        LoadingView rippleLayout = popupView.findViewById(R.id.rippleLayout);

        // Only the first call configures the window and starts the ripple animation. Later calls
        // reuse both.
        if (popupWindow == null) {
            //调节话筒弹出框
            popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(popupView);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(false);
            popupWindow.setClippingEnabled(true);
            rippleLayout.start();
        }


        // Listeners are set again on every call, replacing the previous ones on the same reused
        // views.
        iv_dismiss_top_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The popup is dismissed before stopDialog, so it closes even if DDS is not
                // initialised and the exception is only printed.
                try {
                    DDS.getInstance().getAgent().stopDialog();
                } catch (DDSNotInitCompleteException e) {
                    e.printStackTrace();
                }
            }
        });


        //顶部语音文字
        var_text.setText(varText);
        //设置popupWindow监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });


        //弹出框依附的父view，这里可以写任意view
        View decorView = getWindow().getDecorView();

        // Anchored to the decor view with TOP gravity and zero offsets, so the popup sits flush at
        // the top edge.
        popupWindow.showAtLocation(decorView, Gravity.TOP, 0, 0);


        rl_speak_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here stopDialog runs first: if it throws DDSNotInitCompleteException, the
                // dismiss line is skipped and the popup stays open.
                try {
                    DDS.getInstance().getAgent().stopDialog();
                    popupWindow.dismiss();
                } catch (DDSNotInitCompleteException e) {
                    e.printStackTrace();
                }
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the popup before the window goes away, then drops the receiver registered in
        // initReceive.
        dissMissTopVoiceDialog();
        unregisterReceiver(varTextReceive);
    }

    /**
     * A non-static inner class, so it can call this activity's popup methods. A missing
     * "action_vars_text_show_hide" extra defaults to false, which means show.
     */
    public class VarTextReceive extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.d("收到广播" + action);
            if ("broadcast_var_text".equals(action)) {
                final String varText = intent.getStringExtra("action_vars_text");
                final boolean hide = intent.getBooleanExtra("action_vars_text_show_hide", false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hide) {
                            dissMissTopVoiceDialog();
                        } else {
                            showTopVoiceDialog(varText);
                        }

                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen. onPause ends it.
        MobclickAgent.onResume(BaseActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(BaseActivity.this);
    }


}
