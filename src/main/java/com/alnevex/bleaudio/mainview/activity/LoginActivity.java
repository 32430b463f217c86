/*
 * Runs the login screen: it checks the phone and password fields, posts them with OkGo, and on
 * success copies the returned profile and token into spInstance and static MyConstants fields. It
 * may then download the face image to external storage before moving on. It either opens
 * MainActivity at once when MyConstants.isIninSbc is already set, or starts DDSService and waits
 * on a pool thread for DDS to finish initializing and authorize. A failed login shows the server's
 * message, with a live countdown when the message carries a lockout wait. The form is also shifted
 * above the soft keyboard, and the phone field is filled in from a sticky registration event.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aispeech.ailog.AILog;
import com.aispeech.dui.dds.DDS;
import com.aispeech.dui.dds.exceptions.DDSNotInitCompleteException;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.dds.DDSService;
import com.alnevex.bleaudio.mainview.entity.LoginUserRs;
import com.alnevex.bleaudio.mainview.msgevent.CompleteRegistEvent;
import com.alnevex.bleaudio.mainview.music.utility.ThreadPoolUtil;
import com.alnevex.bleaudio.mainview.view.BounceLoadingView;
import com.alnevex.bleaudio.utils.CountDownTimerUtil;
import com.alnevex.bleaudio.utils.KeyboardWatcher;
import com.alnevex.bleaudio.utils.MyConstants;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements KeyboardWatcher.SoftKeyboardStateListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_anm_body)
    AutoLinearLayout llAnmBody;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.forget_password)
    TextView forgetPassword;
    @BindView(R.id.regist)
    TextView regist;
    @BindView(R.id.iv_show_pwd)
    ImageView ivShowPwd;
    @BindView(R.id.iv_clean_phone)
    ImageView ivCleanPhone;
    @BindView(R.id.clean_password)
    ImageView cleanPassword;
    @BindView(R.id.ll_login_error)
    AutoLinearLayout llLoginError;
    @BindView(R.id.tv_login_msg_error)
    TextView tvLoginMsgError;
    @BindView(R.id.blv_login_loadingView)
    BounceLoadingView blvLoginLoadingView;
    private static final String TAG = "LoginActivity";
    /**
     * Read once in initView; onSoftKeyboardOpened uses it to work out how much room is left below
     * the form.
     */
    private int screenHeight = 0;//屏幕高度
    private boolean isFirst = true;
    private Gson mGson = new Gson();
    /**
     * Holds the most recently parsed login response; it is replaced on each successful HTTP reply.
     */
    private LoginUserRs loginUserRs;
    /**
     * Stays null until startService runs, so onDestroy unregisters it only when it was actually
     * registered.
     */
    private BroadcastReceiver authReceiver;
    private KeyboardWatcher keyboardWatcher;
    private boolean needRetry;
    private String stringsPermission = android.Manifest.permission.READ_PHONE_STATE;
    /**
     * Tracks which transformation the password field currently uses, so each tap on the eye icon
     * flips it.
     */
    private boolean passwordVisible = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registering before ButterKnife.bind means a sticky CompleteRegistEvent can be delivered
        // while the views are still null, which is why completeUserName checks etMobile for null.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        initView();
        initLoading();
    }

    private void initView() {
        tvTitle.setText("登录");
        ivBack.setVisibility(View.INVISIBLE);
        // Cached in pixels for the keyboard offset calculation; the value is not refreshed if the
        // display changes later.
        screenHeight = getResources().getDisplayMetrics().heightPixels; //获取屏幕高度
        // Watches the root content view so that this activity's SoftKeyboardStateListener
        // callbacks fire when the keyboard opens or closes.
        keyboardWatcher = new KeyboardWatcher(findViewById(android.R.id.content));
        keyboardWatcher.addSoftKeyboardStateListener(this);
        initListener();
    }

    private void initLoading() {
        // Four images are registered with the bouncing loader and played while a login request is
        // running.
        blvLoginLoadingView.addBitmap(R.drawable.tablayout_map_selected);
        blvLoginLoadingView.addBitmap(R.drawable.tablayout_phone_selected);
        blvLoginLoadingView.addBitmap(R.drawable.tablayout_music_selected);
        blvLoginLoadingView.addBitmap(R.drawable.tablayout_setting_selected);
        blvLoginLoadingView.setShadowColor(Color.LTGRAY);  // 设置阴影颜色
        blvLoginLoadingView.setDuration(700);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each teardown step mirrors a setup step: the keyboard listener from initView, the
        // receiver from startService, and the EventBus registration from onCreate.
        if (keyboardWatcher != null) {
            keyboardWatcher.removeSoftKeyboardStateListener(this);
        }
        if (authReceiver != null)  {
            unregisterReceiver(authReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * With needFinish set, the login screen is finished after launching, so Back from the next
     * screen does not return here.
     */
    public void startActivity(Intent intent, boolean needFinish) {
        super.startActivity(intent);
        if (needFinish) {
            finish();
        }
    }

    private void gotoMain() {
        // The sign-in is recorded under the userId that login stored in spInstance.
        // MyConstants.userLogin is then set before MainActivity opens and this screen finishes.
        MobclickAgent.onProfileSignIn(spInstance.getString("userId"));
        MobclickAgent.onEvent(this, "0101");
        MyConstants.userLogin = true;
        Intent in = new Intent(this, MainActivity.class);
        startActivity(in, true);
    }

    public void reLogin(View view) {
        if (needRetry) {
            needRetry = false;
        }
    }

    @OnClick({R.id.forget_password, R.id.btn_login, R.id.regist, R.id.iv_clean_phone, R.id.iv_show_pwd, R.id.clean_password})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.forget_password:
                MobclickAgent.onEvent(this, "0102");
                Intent recoverIntent = new Intent(this, RecoverActivity.class);
                startActivity(recoverIntent);
                break;
            case R.id.btn_login:
                attempLogin();
                break;
            case R.id.regist:
                MobclickAgent.onEvent(this, "0103");
                Intent registIntent = new Intent(this, RegistActivity.class);
                startActivity(registIntent);
                break;
            case R.id.iv_clean_phone:
                etMobile.setText("");
                break;
            case R.id.iv_show_pwd:
                // Swapping the transformation method shows or masks the password. The cursor is
                // moved to the end of the text afterwards so editing continues where the user left
                // off.
                if (passwordVisible) {//设置不可见
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowPwd.setImageResource(R.drawable.pass_gone);
                    passwordVisible = false;
                } else {//可见
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShowPwd.setImageResource(R.drawable.pass_visuable);
                    passwordVisible = true;
                }
                String pwd = etPassword.getText().toString();
                if (!TextUtils.isEmpty(pwd)) {
                    etPassword.setSelection(pwd.length());
                }

                break;
            case R.id.clean_password:
                etPassword.setText("");
                break;
        }
    }

    /**
     * Hides any earlier error, trims both fields and checks them in order: an empty phone is
     * reported before an empty password. Only when both are filled does it send the request and
     * swap the form for the loading animation.
     */
    private void attempLogin() {
        llLoginError.setVisibility(View.INVISIBLE);
        String userName = etMobile.getText().toString().trim();
        String passWord = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showShort("用户名不能为空");
        } else if (TextUtils.isEmpty(passWord)) {
            ToastUtils.showShort("密码不能为空");
        } else {
            login(userName, passWord);
            startLoading(blvLoginLoadingView);
        }
    }

    /**
     * Hides the form while the animation plays. stopLoading does not bring the form back; each
     * failure path makes llAnmBody visible itself.
     */
    private void startLoading(BounceLoadingView loadingView) {
        loadingView.setVisibility(View.VISIBLE);
        llAnmBody.setVisibility(View.INVISIBLE);
        loadingView.start();
    }

    private void stopLoading(BounceLoadingView loadingView) {
        loadingView.setVisibility(View.INVISIBLE);
        loadingView.stop();
    }

    /**
     * Tagged with this activity so OkGo can identify its requests. The phone and password go as
     * form parameters alongside two fixed values.
     */
    private void login(final String userName, final String passWord) {
        OkGo.<String>post("https://api.example/api/user/login")
                .tag(this)
                .params("phone", userName)
                .params("password", passWord)
                .params("isNev", 2)
                .params("mapType", "GCJ02")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is parsed before anything else, and isSuccess on the result
                        // decides between the success and failure branches.
                        loginUserRs = mGson.fromJson(response.body(), LoginUserRs.class);
                        LogUtils.d("login---response received");
                        if (loginUserRs.isSuccess()) {
                            LogUtils.d(loginUserRs.getData().getUserFullname() + loginUserRs.getData().getUserId());
                            // Mobile, password and token are always stored. Full name, user name,
                            // gender, userId and face image are written only when non-empty, so an
                            // empty field leaves any older stored value in place.
                            spInstance.put("userMobile", loginUserRs.getData().getMobile());
                            MyConstants.USER_PHONE_NUMBER = loginUserRs.getData().getMobile();
                            spInstance.put("userPassWord", passWord);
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
                            spInstance.put("sp_user_token", loginUserRs.getData().getToken());
                            MyConstants.USER_TOKEN = loginUserRs.getData().getToken();

                            // Next step after saving: if a face image handle is known, download it
                            // first, since attemptGetHeadImg continues the same way afterwards.
                            // Otherwise open MainActivity if isIninSbc is set, or start the speech
                            // service and wait for authorization.
                            if (!TextUtils.isEmpty(MyConstants.USER_FACE_IMAGE)) {//判断头像是否存在
                                attemptGetHeadImg();
                            } else {
                                if (MyConstants.isIninSbc) {//已经初始化
                                    gotoMain();
                                } else {
                                    startService();
                                }
                            }
                        } else {
                            ToastUtils.showShort("登录失败，请稍后重试");
                            String msg = loginUserRs.getMsg();
                            // The lockout branch runs only when the message mentions the failure
                            // count and has digits before the seconds character after the wait
                            // word; other messages go to the plain error branch.
                            if (msg != null && msg.matches("(?s).*登录失败次数.*请\\D*\\d+秒.*")) {
                                llLoginError.setVisibility(View.VISIBLE);
                                llAnmBody.setVisibility(View.VISIBLE);
                                etPassword.requestFocus();

                                // Takes the text between the first wait character and the first
                                // seconds character and strips every non-digit. For example, a
                                // wait of 30 seconds yields "30", which becomes 30000 ms.
                                int waitStart = msg.indexOf("请");
                                int waitEnd = msg.indexOf("秒");
                                String time = msg.substring(waitStart + 1, waitEnd).replaceAll("\\D", "");

                                int nextAtempTime = (int) Math.floor(Integer.valueOf(time) * 1000);
                                LogUtils.d("时间:" + nextAtempTime);
                                //计时
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        // The countdown is created on a separate thread, so each
                                        // tick and the finish handler go through runOnUiThread
                                        // before touching views. Each tick rewrites the message
                                        // with the remaining time in seconds, and the error row is
                                        // removed when it ends.
                                        CountDownTimerUtil countDownTimerUtil = new CountDownTimerUtil(nextAtempTime, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tvLoginMsgError.setText("登录失败次数过多，请于" + millisUntilFinished * 0.001 + "秒后再试");
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFinish() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        llLoginError.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        };
                                        countDownTimerUtil.start();
                                    }
                                }.start();
                            } else {
                                // Any other failure shows the server message as is, brings the
                                // form back and puts focus on the password field for a retry.
                                tvLoginMsgError.setText(loginUserRs.getMsg());
                                llLoginError.setVisibility(View.VISIBLE);
                                llAnmBody.setVisibility(View.VISIBLE);
                                etPassword.requestFocus();
                            }
                        }
                        // Runs after both branches, so the loader is always stopped once a parsed
                        // reply arrives.
                        stopLoading(blvLoginLoadingView);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.d("---onError---登录失败");
                        // A transport failure stops the loader, shows a fixed no-network message
                        // and restores the form so the user can try again.
                        stopLoading(blvLoginLoadingView);
                        tvLoginMsgError.setText("网络未连接");
                        llLoginError.setVisibility(View.VISIBLE);
                        llAnmBody.setVisibility(View.VISIBLE);
                        ToastUtils.showShort("网络未连接，请连接网络后再试");
                    }
                });
    }

    private void initListener() {
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only when the field has text and the icon is currently
                // GONE, and hidden again as soon as the field is empty.
                if (!TextUtils.isEmpty(s) && ivCleanPhone.getVisibility() == View.GONE) {
                    ivCleanPhone.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    ivCleanPhone.setVisibility(View.GONE);
                }
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && cleanPassword.getVisibility() == View.GONE) {
                    cleanPassword.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    cleanPassword.setVisibility(View.GONE);
                }
                // Characters other than ASCII letters and digits are removed in place; for example
                // "ab#1" becomes "ab1". Replacing s runs this watcher again, but the cleaned text
                // then matches, so the recursion stops after one extra pass. The empty check comes
                // first because the pattern needs at least one character.
                if (!s.toString().isEmpty()) {
                    if (!s.toString().matches("[A-Za-z0-9]+")) {
                        String temp = s.toString();
                        s.replace(0, temp.length(), temp.replaceAll("[^A-Za-z0-9]", ""));
                        etPassword.setSelection(s.length());
                    }
                }
            }
        });
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardSize) {
        Log.e(TAG, "----->show" + keyboardSize);
        int[] location = new int[2];
        llAnmBody.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        Log.e(TAG, "y = " + y + ",x=" + x);
        // Free space below the form is the screen height minus the form's bottom edge. For
        // example, with a screen of 1920, y 800 and height 600, the free space is 520; a 700-pixel
        // keyboard then lifts the form by 180 pixels over 300 ms. If the keyboard fits in the free
        // space, nothing moves.
        int bottom = screenHeight - (y + llAnmBody.getHeight());
        Log.e(TAG, "bottom = " + bottom);
        Log.e(TAG, "con-h = " + llAnmBody.getHeight());
        if (keyboardSize > bottom) {
            ObjectAnimator mAnimatorTranslateY = ObjectAnimator.ofFloat(llAnmBody, "translationY", 0, -(keyboardSize - bottom));
            mAnimatorTranslateY.setDuration(300);
            mAnimatorTranslateY.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimatorTranslateY.start();
        }

    }

    @Override
    public void onSoftKeyboardClosed() {
        Log.e(TAG, "----->hide");
        // Animates from whatever offset is current back to zero, so it also undoes a partly
        // finished lift.
        ObjectAnimator mAnimatorTranslateY = ObjectAnimator.ofFloat(llAnmBody, "translationY", llAnmBody.getTranslationY(), 0);
        mAnimatorTranslateY.setDuration(300);
        mAnimatorTranslateY.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimatorTranslateY.start();
    }

    private void attemptGetHeadImg() {
        // The image is written as headImage.jpg under a headImage folder in external storage. The
        // token and face image handle saved by login are sent as request parameters.
        String headPath = Environment.getExternalStorageDirectory().getPath() + "/headImage";
        LogUtils.d("文件是否存在：" + FileUtils.isFileExists(headPath + "/headImage.jpg"));
        LogUtils.d("userToken present:" + !TextUtils.isEmpty(MyConstants.USER_TOKEN));
        OkGo.<File>get("https://api.example/filecloud/filedown/down")
                .tag(this)
                .params("r", 1)
                .params("token", MyConstants.USER_TOKEN)
                .params("dsshandle", MyConstants.USER_FACE_IMAGE)
                .execute(new FileCallback(headPath, "headImage.jpg") {
                    @Override
                    public void onSuccess(Response<File> response) {
                        LogUtils.d("response:" + response.body() + "|" + response.isSuccessful());
                        if (MyConstants.isIninSbc) {//已经初始化
                            gotoMain();
                        } else {
                            startService();
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        // A failed download is passed to onSuccess, so login carries on with the
                        // same next step whether or not the image arrived.
                        onSuccess(response);
                    }
                });
    }

    /**
     * Sticky delivery hands over an event posted before this activity registered, such as the user
     * name from registration, on the main thread. The null check covers delivery during register,
     * which happens before the views are bound.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void completeUserName(CompleteRegistEvent completeRegistEvent) {
        String userName = completeRegistEvent.getUserName();
        if (!TextUtils.isEmpty(userName) && etMobile != null) {
            etMobile.setText(userName);
        }
    }

    /**
     * Starts DDSService, registers for the two auth result actions, and only then starts polling.
     * That order means an auth_success broadcast arriving after doAuth is not missed. Success sets
     * isIninSbc so later logins skip this service start; the auth_failed action is received but
     * nothing is done with it.
     */
    private void startService() {
        LogUtils.e("-----READ_PHONE_STATE权限打开-----");
        Intent i = new Intent(this, DDSService.class);
        i.setAction("start");
        startService(i);

        authReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "alnevex.intent.action.auth_success")) {
                    MyConstants.isIninSbc = true;
                    gotoMain();
                } else if (TextUtils.equals(intent.getAction(), "alnevex.intent.action.auth_failed")) {

                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("alnevex.intent.action.auth_success");
        intentFilter.addAction("alnevex.intent.action.auth_failed");
        registerReceiver(authReceiver, intentFilter);

        ThreadPoolUtil.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                checkDDSReady();
            }
        });

    }

    /**
     * Runs on a ThreadPoolUtil thread and blocks it, checking every 800 ms until the init status
     * is 1 or 2. An interrupt is printed and the loop keeps waiting.
     */
    public void checkDDSReady() {

        // poll until the DDS init status becomes 2 or 1
        while (DDS.getInstance().getInitStatus() != 2
                && DDS.getInstance().getInitStatus() != 1) {
            AILog.w("AAA", "waiting  init complete finish...");
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            // If DDS already reports authorization, it goes straight to the main screen; otherwise
            // doAuth is requested, and the auth_success receiver registered in startService takes
            // over from there.
            if (DDS.getInstance().isAuthSuccess()) {
                MyConstants.isIninSbc = true;
                gotoMain();
            } else {
                DDS.getInstance().doAuth();
            }

        } catch (DDSNotInitCompleteException e) {
            e.printStackTrace();
        }

    }

}
