/*
 * Runs the registration screen: it loads an image captcha, asks the server for an SMS code, then
 * submits the new account. getImageCode stores the captcha id in imageId. getMsgVerification later
 * sends that id with the typed captcha and phone number, and starts a 60-second countdown that
 * locks the SMS button. attemptRegist checks the form locally before registUser posts it. On
 * success it posts a sticky registration event, finishes this screen and opens
 * RegistSuccessActivity. Each network request is tagged with this activity, and onDestroy cancels
 * the countdown timer.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.entity.GetImageCodeRs;
import com.alnevex.bleaudio.mainview.entity.MessageVerificationRs;
import com.alnevex.bleaudio.mainview.entity.RegistUserRs;
import com.alnevex.bleaudio.mainview.entity.UploadBehavirRegister;
import com.alnevex.bleaudio.mainview.msgevent.CompleteRegistEvent;
import com.alnevex.bleaudio.mainview.music.utility.ThreadPoolUtil;
import com.alnevex.bleaudio.utils.CountDownTimerUtil;
import com.alnevex.bleaudio.utils.KeyboardWatcher;
import com.alnevex.bleaudio.utils.MyConstants;
import com.alnevex.bleaudio.utils.MyUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RegistActivity extends BaseActivity implements KeyboardWatcher.SoftKeyboardStateListener {

    @BindView(R.id.et_regist_password)
    EditText mEtRegistPassword;

    @BindView(R.id.actv_regist_phone)
    EditText mActvRegistPhone;
    /**
     * 该演示的虚拟登录凭据源。
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };


    @BindView(R.id.iv_clean_phone)
    ImageView ivCleanPhone;
    @BindView(R.id.clean_password)
    ImageView cleanPassword;

    @BindView(R.id.sv_login_form)
    AutoRelativeLayout mSvRegistFormView;
    @BindView(R.id.bt_regist_action)
    Button btRegistAction;
    @BindView(R.id.tv_go_login)
    TextView tvGoLogin;
    @BindView(R.id.cb_accept_user_aggrement)
    CheckBox cbAcceptUserAggrement;
    @BindView(R.id.tv_user_aggrement)
    TextView tvUserAggrement;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Watches the content root for the soft keyboard opening and closing; the callbacks below are
     * required by the listener interface and do nothing.
     */
    private KeyboardWatcher keyboardWatcher;
    /**
     * Filled from the display height in initView.
     */
    private int screenHeight = 0;
    @BindView(R.id.iv_picture_verification)
    ImageView ivPictureVerification;
    @BindView(R.id.tv_msg_verification)
    TextView tvMsgVerification;
    @BindView(R.id.et_regist_picture_verification)
    EditText etRegistPictureVerification;
    @BindView(R.id.et_regist_msg_verification)
    EditText etRegistMsgVerification;
    @BindView(R.id.tv_regist_input_error_password)
    TextView tvRegistInputErrorPassword;
    @BindView(R.id.tv_regist_input_error_phone)
    TextView tvRegistInputErrorPhone;
    @BindView(R.id.iv_show_pwd)
    ImageView ivShowPwd;

    private boolean passwordVisible = false;      //标志位，密码默认隐藏
    private Gson mGson;
    private CountDownTimerUtil countDownTimer;
    /**
     * Server id of the captcha image on screen; it stays null until the first successful
     * getImageCode and is replaced each time a new image loads.
     */
    private String imageId;
    /**
     * Set only when registUser succeeds; setUserBehavir sends it as the token.
     */
    private String registToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        ButterKnife.bind(this);
        tvTitle.setText("注册");
        mGson = new Gson();
        getImageCode();
        initView();
        // The keyboard's done action on the password field submits the form, as the register
        // button does; returning true marks the action as handled.
        mEtRegistPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptRegist();
                    return true;
                }
                return false;
            }
        });
    }

    private void initView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        initListener();
        keyboardWatcher = new KeyboardWatcher(findViewById(android.R.id.content));
        keyboardWatcher.addSoftKeyboardStateListener(this);
    }

    // 获取短信验证码时使用的校验状态
    boolean cancel = false;
    /**
     * These fields are shared across calls to attemptGetMsgVertify. attemptRegist declares locals
     * with the same names, which hide them.
     */
    View focusView = null;

    /**
     * 注册。
     * 如果有验证错误，则显示错误并聚焦到对应字段，不发起注册请求。
     */
    private void attemptRegist() {

        // 读取输入值
        String phone = mActvRegistPhone.getText().toString();
        // The password and phone number are used as typed, while both verification codes are
        // trimmed before the empty checks.
        String password = mEtRegistPassword.getText().toString();
        String imageVerfy = etRegistPictureVerification.getText().toString().trim();
        String msgVerify = etRegistMsgVerification.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;

        // The else-if chain stops at the first failing check, in this order: password, phone,
        // captcha, SMS code, agreement box, so only one error is shown per attempt. For example,
        // an empty phone with password "abc12" reports only the password length error.
        if (TextUtils.isEmpty(password)) {
            tvRegistInputErrorPassword.setText("密码不能为空");
            tvRegistInputErrorPassword.setVisibility(View.VISIBLE);
            focusView = mEtRegistPassword;
            cancel = true;
        } else if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            tvRegistInputErrorPassword.setText("密码长度6-16位，至少包含字母、数字、特殊字符中的两种");
            tvRegistInputErrorPassword.setVisibility(View.VISIBLE);
            focusView = mEtRegistPassword;
            cancel = true;
        } else if (TextUtils.isEmpty(phone)) {
            tvRegistInputErrorPhone.setText("电话不能为空");
            tvRegistInputErrorPhone.setVisibility(View.VISIBLE);
            focusView = mActvRegistPhone;
            cancel = true;
        } else if (!isPhoneMatch(phone)) {
            tvRegistInputErrorPhone.setText("手机号不是11位");
            tvRegistInputErrorPhone.setVisibility(View.VISIBLE);
            focusView = mActvRegistPhone;
            cancel = true;
        } else if (TextUtils.isEmpty(imageVerfy)) {
            ToastUtils.showShort("请输入图形验证码");
            focusView = etRegistPictureVerification;
            cancel = true;
        } else if (TextUtils.isEmpty(msgVerify)) {
            ToastUtils.showShort("请输入短信验证码");
            focusView = etRegistMsgVerification;
            cancel = true;
        } else if (!cbAcceptUserAggrement.isChecked()) {
            ToastUtils.showShort("请阅读并接受用户协议");
            focusView = cbAcceptUserAggrement;
            cancel = true;
        }

        // Every branch that sets cancel also sets focusView, so focusView is never null here. The
        // captcha text is only checked for being non-empty and is not passed to registUser.
        if (cancel) {
            //存在错误; 不要尝试注册，
            //将焦点移到出错的字段
            focusView.requestFocus();
        } else {
            registUser(phone, password, msgVerify);
        }
    }


    /**
     * 判断是否为手机号
     */
    private boolean isPhoneMatch(String phone) {
        // Uses the utility library's simple mobile-number pattern rather than a carrier-specific
        // one.
        return RegexUtils.isMobileSimple(phone);
    }

    /**
     * 判断密码是否不少于6位
     */
    private boolean isPasswordValid(String password) {
        // Length check only: "abcdef" (6 characters) passes and "abcde" (5) fails. No upper limit
        // or character mix is enforced here.
        return password.length() > 5;
    }

    private void getImageCode() {
        // Called from onCreate and again whenever the captcha image is tapped, so each tap
        // replaces both the picture and imageId.
        PostRequest<String> mRequest = OkGo.<String>post("https://api.example/appserver/api/sms/getImageCode")
                .tag(this);
        mRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                GetImageCodeRs getImageCodeRs = mGson.fromJson(response.body(), GetImageCodeRs.class);
                // When the response has no data, the previous image and imageId are kept.
                if (getImageCodeRs.getData() == null) {
                    return;
                }
                String code = getImageCodeRs.getData().getCode();
                imageId = getImageCodeRs.getData().getId();
                // The code field is a Base64 image. It is scaled to a fixed 180x80 bitmap whatever
                // its source size.
                ivPictureVerification.setImageBitmap(zoomImg(stringtoBitmap(code),180,80));
            }
        });

    }

    //String转成bitmap
    public Bitmap stringtoBitmap(String string) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // If decoding throws, or the bytes are not an image, this returns null.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            // The decoded bytes go to BitmapFactory, which returns null for data it cannot read as
            // an image.
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // 缩放图片
    public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // A null bm (an image code that did not decode) gives null, which leaves the view empty.
        if (bm == null) {
            return null;
        }
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }

    /**
     * Works on the shared cancel and focusView fields instead of locals. The phone check does not
     * return early, so both checks can run, and the captcha branch decides the outcome. From
     * onViewClicked both strings are already non-empty, so the send branch is the one taken there.
     */
    private void attemptGetMsgVertify(String textImageVertify, String phone) {

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("请输入电话号码");
            cancel = true;
            focusView = mActvRegistPhone;
        }
        if (TextUtils.isEmpty(textImageVertify)) {
            ToastUtils.showShort("请输入图形验证码");
            cancel = true;
            focusView = etRegistPictureVerification;
        } else if (cancel) {
            focusView.requestFocus();
            cancel = false;
        } else {
            // The countdown starts before the request is sent. If the server rejects the request,
            // getMsgVerification's callback calls canGetMsgVertify to undo the lock.
            ThreadPoolUtil.getInstance().submit(startTimerRunnable);
            getMsgVerification(textImageVertify, phone);
            cancel = false;
        }
    }
    /**
     * Seconds left before another SMS may be requested. Each tick lowers it and shows it on the
     * button, and it returns to 60 when the timer finishes or is cancelled.
     */
    int nextCanMsgVertify = 60;
    /**
     * Submitted to the thread pool on every send. Each run builds a new 60-second timer with
     * 1-second ticks and keeps it in countDownTimer so it can be cancelled later.
     */
    Runnable startTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // 60秒倒计时，期间不能再次获取短信验证码
            countDownTimer = new CountDownTimerUtil(60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // The first tick shows "59S", because the counter drops before the label is
                    // set.
                    nextCanMsgVertify--;
                    // All changes to the label and to its enabled state are posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvMsgVerification.setEnabled(false);
                            tvMsgVerification.setText(nextCanMsgVertify + "S");
                        }
                    });

                }

                @Override
                public void onFinish() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextCanMsgVertify = 60;
                            tvMsgVerification.setEnabled(true);
                            tvMsgVerification.setText("获取");
                        }
                    });
                }
            }.start();
        }
    };

    private void canGetMsgVertify() {
        // countDownTimer is null until the first send, hence the check. After the cancel, the
        // button is unlocked at once and the counter is reset for the next countdown.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        tvMsgVerification.setEnabled(true);
        tvMsgVerification.setText("获取");
        nextCanMsgVertify = 60;
    }

    private void getMsgVerification(String textImageVertify, String phone) {
        // imageId must be the id of the image the user is reading; if a new image has loaded
        // since, the server receives the newer id.
        PostRequest<String> mRequest = OkGo.<String>post("https://api.example/appserver/api/sms/sendVerifyCodeWithImage")
                .tag(this)
                .params("mobile", phone)
                .params("imageCode", textImageVertify)
                .params("imageId", imageId)
                .params("usage", "register")
                .params("isNev", "2")
                .params("mapType", "GCJ02");
        mRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtils.d("response:" + response.body() + "|" + response.isSuccessful());
                MessageVerificationRs messageVerificationRs = mGson.fromJson(response.body(), MessageVerificationRs.class);
                // On success the server's message is shown with a reminder to check SMS, and the
                // countdown keeps running.
                if (messageVerificationRs.isSuccess()) {
                    ToastUtils.showShort(messageVerificationRs.getMsg() + ",请注意查收短信");

                } else {
                    // On failure the lock is released so the user can retry right away.
                    canGetMsgVertify();
                    ToastUtils.showShort(messageVerificationRs.getMsg());
                }

            }
        });

    }

    private void registUser(String mPhone, String mPassword, String msgVertify) {
        // The phone number is sent as both mobile and userName. The captcha is not part of this
        // request, only the SMS code.
        PostRequest<String> mRequest = OkGo.<String>post("https://api.example/appserver/api/user/create")
                .tag(this)
                .params("mobile", mPhone)
                .params("userName", mPhone)
                .params("password", mPassword)
                .params("imgPath", "aa")
                .params("authcode", msgVertify);

        mRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtils.d("response:" + response.isSuccessful());
                RegistUserRs registUserRs = mGson.fromJson(response.body(), RegistUserRs.class);
                if (registUserRs.isSuccess()) {//注册成功
                    MobclickAgent.onEvent(RegistActivity.this, "0201");
                    // The event is posted as sticky, so a subscriber that registers later still
                    // receives the phone number.
                    EventBus.getDefault().postSticky(new CompleteRegistEvent(mPhone));
                    registToken = registUserRs.getData().getToken();
                    // This screen finishes before the success screen starts, so leaving the
                    // success screen does not return to the registration form.
                    finish();
                    Intent registSuccessIntent = new Intent(RegistActivity.this, RegistSuccessActivity.class);
                    startActivity(registSuccessIntent);
                } else {
                    // Two known server messages are replaced with local wording; any other message
                    // is shown as returned.
                    if ("验证码错误".equals(registUserRs.getMsg())) {
                        ToastUtils.showShort("短信验证码错误");//注册失败
                    } else if ("密码格式错误".equals(registUserRs.getMsg())){
                        ToastUtils.showShort("密码长度6-16位，至少包含字母、数字");//注册失败
                    }else {
                        ToastUtils.showShort(registUserRs.getMsg());//注册失败
                    }
                }
            }


        });
    }

    /**
     * Builds a "bleapp_register" behaviour record holding a single entry, made from device
     * constants, the phone field and the current time in milliseconds as a string. It sends the
     * record with registToken, which is only set after a successful registration.
     */
    private void setUserBehavir() {
        UploadBehavirRegister uploadBehavirRegister = new UploadBehavirRegister();
        uploadBehavirRegister.setCatagray("bleapp_register");
        UploadBehavirRegister.DataBean dataBean = new UploadBehavirRegister.DataBean();
        dataBean.setUserid(MyConstants.USER_ID);
        dataBean.setBrand(MyConstants.USER_BRAND);
        dataBean.setPhonemodel(MyConstants.USER_PHONE_MODEL);
        String phoneNum = mActvRegistPhone.getText().toString();
        // The phone number is added only when the field is non-empty.
        if (!TextUtils.isEmpty(phoneNum)) {
            dataBean.setPhonenumber(phoneNum);
        }
        dataBean.setRegistertime(TimeUtils.getNowMills() + "");
        dataBean.setMac(MyConstants.USER_PHONE_MAC);
        ArrayList<UploadBehavirRegister.DataBean> dataBeans = new ArrayList<UploadBehavirRegister.DataBean>();
        dataBeans.add(dataBean);
        uploadBehavirRegister.setData(dataBeans);
        MyUtils.sendUserBehavior(this, registToken, TimeUtils.getNowMills() + "", mGson.toJson(uploadBehavirRegister));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks after the activity is gone; the timer is null if no SMS was ever
        // requested.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {

    }

    @Override
    public void onSoftKeyboardClosed() {

    }


    @OnClick({R.id.iv_show_pwd,R.id.bt_regist_action, R.id.tv_go_login, R.id.iv_back, R.id.tv_user_aggrement, R.id.tv_msg_verification, R.id.iv_picture_verification, R.id.iv_clean_phone, R.id.clean_password})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.iv_show_pwd:
                // passwordVisible tracks the current mode: each tap switches between the masked
                // and plain transformation and changes the icon to match.
                if (passwordVisible) {
                    //让输入框的密码隐藏
                    mEtRegistPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    //让按钮显示为暗文
                    ivShowPwd.setImageResource(R.drawable.pass_gone);
                    passwordVisible = false;
                } else {
                    //让输入框的密码可见
                    mEtRegistPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    //让按钮显示为明文
                    ivShowPwd.setImageResource(R.drawable.pass_visuable);
                    passwordVisible = true;
                }
                //将光标重新定位到最后
                String pwd = mEtRegistPassword.getText().toString();
                if (!TextUtils.isEmpty(pwd)) {
                    mEtRegistPassword.setSelection(pwd.length());
                }
                break;
            case R.id.bt_regist_action:
                // Error labels left from an earlier attempt are hidden before validating, so only
                // the new result shows.
                tvRegistInputErrorPhone.setVisibility(View.GONE);
                tvRegistInputErrorPassword.setVisibility(View.GONE);
                attemptRegist();
                break;
            // The go-to-login link and the back arrow both act as the back button.
            case R.id.tv_go_login:
                onBackPressed();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_user_aggrement:
                MobclickAgent.onEvent(RegistActivity.this, "0203");
                Intent agreementIntent = new Intent(this, AgreementActivity.class);
                startActivity(agreementIntent);
                break;
            case R.id.tv_msg_verification:

                MobclickAgent.onEvent(RegistActivity.this, "0202");
                String textImageVertify = etRegistPictureVerification.getText().toString();
                String phone = mActvRegistPhone.getText().toString();
                // Both fields must be filled before attemptGetMsgVertify runs. Because of this
                // check, that method's own empty checks never fire from here.
                if (TextUtils.isEmpty(textImageVertify) || TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入用户验证码");
                } else {
                    attemptGetMsgVertify(textImageVertify, phone);
                }
                break;
            case R.id.iv_picture_verification://重新获取图形验证码
                getImageCode();
                break;
            case R.id.iv_clean_phone:
                mActvRegistPhone.setText("");
                break;
            case R.id.clean_password:
                mEtRegistPassword.setText("");
                break;
        }
    }

    /**
     * Each clear icon shows only while its field has text. Each field's watcher also updates the
     * icon when the field is emptied by its clear button.
     */
    private void initListener() {
        mActvRegistPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The GONE check avoids setting VISIBLE again on every keystroke.
                if (!TextUtils.isEmpty(s) && ivCleanPhone.getVisibility() == View.GONE) {
                    ivCleanPhone.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s))
                    ivCleanPhone.setVisibility(View.GONE);
            }
        });

        mEtRegistPassword.addTextChangedListener(new TextWatcher() {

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
                } else if (TextUtils.isEmpty(s))
                    cleanPassword.setVisibility(View.GONE);

                // If the whole text is not only ASCII letters and digits, the other characters are
                // removed, so pasting "ab!c" leaves "abc".
                if (!s.toString().isEmpty()) {
                    if (!s.toString().matches("[A-Za-z0-9]+")) {
                        String temp = s.toString();
                        // Replacing the text calls afterTextChanged again. On that second pass the
                        // text already matches the pattern, so the filtering stops there. If every
                        // character was removed, for example "!!", that pass sees empty text and
                        // hides the clear icon.
                        s.replace(0, temp.length(), temp.replaceAll("[^A-Za-z0-9]", ""));
                        // Keeps the cursor at the end after the text is shortened.
                        mEtRegistPassword.setSelection(s.length());
                    }
                }

            }
        });
        mEtRegistPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    // This shares the error TextView, so gaining or losing focus replaces or hides
                    // any validation error attemptRegist showed.
                    tvRegistInputErrorPassword.setText("密码长度6-16位，至少包含字母、数字、特殊字符中的两种");
                    tvRegistInputErrorPassword.setVisibility(View.VISIBLE);
                } else {
                    tvRegistInputErrorPassword.setVisibility(View.GONE);
                }
            }
        });
    }
}
