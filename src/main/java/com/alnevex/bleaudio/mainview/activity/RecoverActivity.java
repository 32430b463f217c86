/*
 * Runs a password-recovery screen in three network steps: load an image captcha, request an SMS
 * code with it, then post the phone, new password and SMS code. onCreate binds the views and calls
 * initDate, which loads the first captcha and installs the text listeners. The captcha reply gives
 * a Base64 picture and an id kept in imageId, and the SMS request cannot be sent without that id.
 * Requesting the SMS code also starts a 60-second countdown on the request button, which
 * canGetMsgVertify ends early if the server refuses. A successful submit posts a sticky event
 * carrying the phone number and closes the activity.
 */
package com.alnevex.bleaudio.mainview.activity;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.entity.BaseRs;
import com.alnevex.bleaudio.mainview.entity.GetImageCodeRs;
import com.alnevex.bleaudio.mainview.entity.MessageVerificationRs;
import com.alnevex.bleaudio.mainview.msgevent.CompleteRegistEvent;
import com.alnevex.bleaudio.mainview.music.utility.ThreadPoolUtil;
import com.alnevex.bleaudio.utils.CountDownTimerUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.zhy.autolayout.AutoRelativeLayout;

import org.greenrobot.eventbus.EventBus;

public class RecoverActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.actv_recover_phone)
    EditText actvRecoverPhone;
    @BindView(R.id.iv_clean_phone)
    ImageView ivCleanPhone;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.iv_show_pwd)
    ImageView ivShowPwd;
    @BindView(R.id.clean_password)
    ImageView cleanPassword;
    @BindView(R.id.et_recover_picture_verification)
    EditText etRecoverPictureVerification;
    @BindView(R.id.iv_picture_verification)
    ImageView ivPictureVerification;
    @BindView(R.id.net_pregressbar)
    ProgressBar netPregressbar;
    @BindView(R.id.rl_picture_verification)
    AutoRelativeLayout rlPictureVerification;
    @BindView(R.id.et_recover_msg_verification)
    EditText etRecoverMsgVerification;
    @BindView(R.id.tv_get_msg_verify)
    TextView tvGetMsgVerify;
    @BindView(R.id.bt_recover_action)
    Button btRecoverAction;
    /**
     * Created in initDate before the first request, so every response callback can rely on it.
     */
    private Gson mGson;

    /**
     * Set only by a captcha response that has data; each refresh replaces it, and
     * getMsgVerification refuses to run while it is empty.
     */
    private String imageId;

    /**
     * Tracks whether the password is shown in plain text; it starts false, so the first tap on the
     * eye icon reveals it.
     */
    boolean passwordVisible = false;

    /**
     * Flag and target for attemptGetMsgVertify's validation; it is reset at the start of each
     * call, so nothing carries over between taps.
     */
    boolean cancel = false;
    View focusView = null;

    /**
     * Seconds left before another SMS code may be requested; it drives the button text and goes
     * back to 60 when the timer finishes or is cancelled.
     */
    int nextCanMsgVertify = 60;
    private CountDownTimerUtil countDownTimer;

    /**
     * Submitted to the thread pool by attemptGetMsgVertify; it replaces countDownTimer with a new
     * 60-second timer that ticks once a second.
     */
    Runnable startTimerRunnable = new Runnable() {
        @Override
        public void run() {
            countDownTimer = new CountDownTimerUtil(60000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // One tick takes the count from 60 to 59 and shows "59S"; button changes go
                    // through runOnUiThread because the callback's thread is not fixed here.
                    nextCanMsgVertify--;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvGetMsgVerify.setEnabled(false);
                            tvGetMsgVerify.setText(nextCanMsgVertify + "S");
                        }
                    });
                }

                @Override
                public void onFinish() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resets the counter before re-enabling the button, so the next
                            // countdown starts from 60 again.
                            nextCanMsgVertify = 60;
                            tvGetMsgVerify.setEnabled(true);
                            tvGetMsgVerify.setText("获取");
                        }
                    });
                }
            }.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover);
        ButterKnife.bind(this);
        initDate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null until the first SMS request; cancelling it here stops ticks from
        // updating views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initDate() {
        tvTitle.setText("找回密码");
        mGson = new Gson();
        // The captcha is requested straight away, so imageId is usually filled before the user can
        // ask for an SMS code.
        getImageCode();
        initListener();
    }

    private void changeVerification() {
        // changeVerification and showProgressbar each show exactly one of the spinner and the
        // captcha image.
        netPregressbar.setVisibility(View.GONE);
        ivPictureVerification.setVisibility(View.VISIBLE);
    }

    private void showProgressbar() {
        netPregressbar.setVisibility(View.VISIBLE);
        ivPictureVerification.setVisibility(View.GONE);
    }

    private void getImageCode() {
        OkGo.<String>post("https://api.vendor.example/appserver/api/sms/getImageCode")
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.d("---getImageCode---response:" + response);
                        if (response.isSuccessful()) {
                            GetImageCodeRs getImageCodeRs = mGson.fromJson(response.body(), GetImageCodeRs.class);
                            // A successful HTTP reply with no data is routed to onError, so the
                            // spinner still gives way to the image and the user sees the network
                            // toast.
                            if (getImageCodeRs.getData() == null) {
                                onError(response);
                                return;
                            }
                            String code = getImageCodeRs.getData().getCode();
                            imageId = getImageCodeRs.getData().getId();
                            // If the Base64 text does not decode, stringtoBitmap returns null,
                            // zoomImg passes the null on, and the image view is cleared.
                            ivPictureVerification.setImageBitmap(zoomImg(stringtoBitmap(code), 180, 80));
                            // The spinner shown by showProgressbar is swapped back for the image
                            // here, and by onError on a failed response.
                            changeVerification();
                        } else {
                            // On this path the spinner is not hidden, so it stays visible until
                            // the captcha area is tapped again.
                            ToastUtils.showShort("网络不佳，请重试");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        changeVerification();
                        ToastUtils.showShort("网络不佳，请重试");
                    }
                });
    }

    /**
     * 将字符串转为图片显示
     */
    public Bitmap stringtoBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            // Any decode failure is caught and yields null; BitmapFactory also returns null for
            // bytes that are not an image.
            byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return bitmap;
    }

    /**
     * 缩放图片
     *
     * @param bm        Bitmap类型 要缩放的图片
     * @param newWidth  int 新宽度
     * @param newHeight int 新高度
     * @return 返回新图片
     */
    public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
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

    private void getMsgVerification(String textImageVertify, String phoneNumber) {
        // This guard also catches the case where every captcha request so far has failed.
        if (TextUtils.isEmpty(imageId)) {
            ToastUtils.showShort("请先获取图片验证码");
            return;
        }
        OkGo.<String>post("https://api.vendor.example/appserver/api/sms/sendVerifyCodeWithImage")
                .tag(this)
                .params("mobile", phoneNumber)
                .params("imageCode", textImageVertify)
                .params("imageId", imageId)
                .params("usage", "forgetPwd")
                .params("isNev", "2")
                .params("mapType", "GCJ02")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        LogUtils.d("response:" + response.body() + "|" + response.isSuccessful());
                        MessageVerificationRs messageVerificationRs = mGson.fromJson(response.body(), MessageVerificationRs.class);
                        // On success the countdown keeps running; on a server refusal
                        // canGetMsgVertify stops it so the user can retry at once.
                        if (messageVerificationRs.isSuccess()) {
                            ToastUtils.showShort(messageVerificationRs.getMsg() + ",请注意查收短信");
                        } else {
                            ToastUtils.showShort(messageVerificationRs.getMsg());
                            canGetMsgVertify();
                        }
                    }
                });
    }

    @OnClick({R.id.iv_clean_phone, R.id.iv_show_pwd, R.id.clean_password, R.id.rl_picture_verification, R.id.tv_get_msg_verify, R.id.bt_recover_action, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_clean_phone:
                actvRecoverPhone.setText("");
                break;
            // Setting a transformation method moves the cursor to the start, so the cursor is put
            // back at the end of any text below.
            case R.id.iv_show_pwd:
                // Each tap shows or hides the password and swaps the icon.
                if (passwordVisible) {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowPwd.setImageResource(R.drawable.pass_gone);
                    passwordVisible = false;
                } else {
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
            // Tapping the captcha area shows the spinner and fetches a new image and id; the old
            // imageId stays in use until the new reply arrives.
            case R.id.rl_picture_verification:
                showProgressbar();
                getImageCode();
                //初始化获取图像验证码
                break;
            case R.id.tv_get_msg_verify:
                String textImageVertify = etRecoverPictureVerification.getText().toString();
                String phoneNumber = actvRecoverPhone.getText().toString();
                attemptGetMsgVertify(textImageVertify, phoneNumber);
                break;
            case R.id.bt_recover_action:
                String phone = actvRecoverPhone.getText().toString();
                String newPassword = etPassword.getText().toString();
                String msgVertify = etRecoverMsgVerification.getText().toString();
                String imageVertify = etRecoverPictureVerification.getText().toString();

                attemptSubmit(phone, newPassword, msgVertify, imageVertify);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * If only the phone is empty, the phone field gets focus. If the captcha text is empty, the
     * toast shows and the request is blocked, but no focus change is made. Only when both are
     * filled does the timer start and the request go out.
     */
    private void attemptGetMsgVertify(String textImageVertify, String phoneNumber) {
        cancel = false;
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showShort("请输入电话号码");
            cancel = true;
            focusView = actvRecoverPhone;
        }
        if (TextUtils.isEmpty(textImageVertify)) {
            ToastUtils.showShort("请输入图形验证码");
            cancel = true;
            focusView = etRecoverPictureVerification;
        } else if (cancel) {
            focusView.requestFocus();
            cancel = false;
        } else {
            // The countdown starts before the server replies; getMsgVerification's failure branch
            // is what turns it off again.
            ThreadPoolUtil.getInstance().submit(startTimerRunnable);

            getMsgVerification(textImageVertify, phoneNumber);
            cancel = false;
        }
    }

    private void attemptSubmit(String phone, String newPassword, String msgVertify, String imageVertify) {
        // Checks run in a fixed order and only the first failure is shown. For example, a
        // 4-character password with no SMS code reports the length message.
        String toast = "";
        if (TextUtils.isEmpty(phone)) {
            toast = "电话不能为空";
        } else if (TextUtils.isEmpty(newPassword)) {
            toast = "密码不能为空";
        } else if (newPassword.length() < 6) {
            toast = "密码长度6-16位，至少包含字母、数字、特殊字符中的两种";
        } else if (TextUtils.isEmpty(imageVertify)) {
            toast = "请输入图形验证码";
        } else if (TextUtils.isEmpty(msgVertify)) {
            toast = "请输入短信验证码";
        }

        if (!TextUtils.isEmpty(toast)) {
            ToastUtils.showShort(toast);
        } else {
            // The captcha text is only checked for presence here; the request below sends the
            // phone, password and SMS code.
            submitRecover(phone, newPassword, msgVertify);
        }
    }

    private void submitRecover(String phone, String newPassword, String msgVertify) {
        OkGo.<String>post("https://api.vendor.example/api/user/findPassword")
                .tag(this)
                .params("isNev", 2)
                .params("mapType", "GCJ02")
                .params("authCode", msgVertify)
                .params("password", newPassword)
                .params("phone", phone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.d("submitRecover---response:" + response.body());
                        BaseRs baseRs = mGson.fromJson(response.body(), BaseRs.class);
                        if (baseRs.isSuccess()) {
                            // Posted sticky, so a subscriber that registers after this activity
                            // finishes still gets the recovered phone number.
                            EventBus.getDefault().postSticky(new CompleteRegistEvent(phone));
                            ToastUtils.showShort("操作成功,请用新密码登录");
                            finish();
                        } else {
                            // Two known server messages are replaced by more specific local text;
                            // any other message is shown as it comes.
                            if ("验证码错误".equals(baseRs.getMsg())) {
                                ToastUtils.showShort("短信验证码错误");
                            } else if ("密码格式错误".equals(baseRs.getMsg())) {
                                ToastUtils.showShort("密码长度6-16位，至少包含字母、数字");
                            } else {
                                ToastUtils.showShort(baseRs.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Used after a server refusal; it resets the same state onFinish would, but at once.
     */
    private void canGetMsgVertify() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        tvGetMsgVerify.setEnabled(true);
        tvGetMsgVerify.setText("获取");
        nextCanMsgVertify = 60;
    }

    private void initListener() {
        actvRecoverPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is shown only when there is text, so an empty field hides it
                // again.
                if (!TextUtils.isEmpty(editable) && ivCleanPhone.getVisibility() == View.GONE) {
                    ivCleanPhone.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(editable)) {
                    ivCleanPhone.setVisibility(View.GONE);
                }
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same show/hide rule as the phone field, applied to the password clear icon.
                if (!TextUtils.isEmpty(editable) && cleanPassword.getVisibility() == View.GONE) {
                    cleanPassword.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(editable)) {
                    cleanPassword.setVisibility(View.GONE);
                }
                //设置EditText中只能输入英文和数字
                if (!editable.toString().isEmpty()) {
                    // Any character outside A–Z, a–z and 0–9 is removed. For example, "ab#1"
                    // becomes "ab1" with the cursor at the end. Calling replace fires this watcher
                    // again, but the cleaned text matches and the second pass changes nothing.
                    if (!editable.toString().matches("[A-Za-z0-9]+")) {
                        String temp = editable.toString();
                        editable.replace(0, temp.length(), temp.replaceAll("[^A-Za-z0-9]", ""));
                        etPassword.setSelection(editable.length());
                    }
                }
            }
        });
    }
}
