/*
 * Lets the user submit a new user name together with their password, and hands the accepted name
 * back to the caller. The click handler clears either field, toggles password visibility, or
 * starts the submission. attemptUpdateUserName reads both fields, and submitUpdateName posts them
 * with the token. On a successful response the new name is returned through the result intent and
 * the activity closes; otherwise it stays open for another try.
 */
package com.alnevex.bleaudio.mainview.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.BaseActivity;
import com.alnevex.bleaudio.mainview.entity.BaseRs;
import com.alnevex.bleaudio.utils.MyConstants;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * 修改用户名
 */
public class UpdateNameActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_righticon)
    ImageView ivRighticon;
    @BindView(R.id.iv_clean_new_username)
    ImageView ivCleanNewUsername;
    @BindView(R.id.et_update_new_username)
    EditText etUpdateNewUsername;
    @BindView(R.id.iv_clean_password)
    ImageView ivCleanPassword;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.iv_show_pwd)
    ImageView ivShowPwd;
    @BindView(R.id.bt_submit_update_username)
    Button btSubmitUpdateUsername;

    /**
     * Created in onCreate and used only to parse the server response, so onCreate must run before
     * any submission.
     */
    private Gson mGson;
    /**
     * Set on each submit attempt. The response callback reads the userName parameter, which
     * shadows this field, so each response reports the name its own request sent.
     */
    private String userName;
    /**
     * True while etPassword shows plain text; it starts false, meaning the field is treated as
     * masked.
     */
    boolean passwordVisible = false;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        ButterKnife.bind(this);
        mGson = new Gson();
        tvTitle.setText("修改用户名");
    }

    @OnClick({R.id.iv_back, R.id.bt_submit_update_username, R.id.iv_show_pwd, R.id.iv_clean_new_username, R.id.iv_clean_password})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_submit_update_username:
                attemptUpdateUserName();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_show_pwd:
                // The transformation, the icon and passwordVisible change together, so the next tap
                // always undoes this one.
                if (passwordVisible) {
                    //隐藏密码
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowPwd.setImageResource(R.drawable.pass_gone);
                    passwordVisible = false;
                } else {
                    //显示密码
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShowPwd.setImageResource(R.drawable.pass_visuable);
                    passwordVisible = true;
                }
                break;
            case R.id.iv_clean_new_username:
                etUpdateNewUsername.setText("");
                break;
            case R.id.iv_clean_password:
                etPassword.setText("");
                break;
            default:
                break;
        }
    }

    private void attemptUpdateUserName() {
        // Both fields are sent as typed, with no trimming or empty check here; any rejection comes
        // back in the server's response message.
        userName = etUpdateNewUsername.getText().toString();
        String password = etPassword.getText().toString();
        //调用网络提交用户名
        submitUpdateName(userName, password);
    }

    private void submitUpdateName(final String userName, String passWord) {
        // The request is tagged with this activity so it can be found or cancelled by tag. It
        // sends the name, password and token, plus fixed isNev and mapType values, as form
        // parameters.
        OkGo.<String>post("https://api.example/api/user/updateUserName")//
                .tag(this)//
                .params("userName", userName)//
                .params("password", passWord)//
                .params("isNev", 2)
                .params("token", MyConstants.USER_TOKEN)
                .params("mapType", "GCJ02")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.d("response:" + response.body());
                        // The body is parsed into BaseRs, and its success flag alone decides
                        // whether a result is returned.
                        BaseRs baseRs = mGson.fromJson(response.body(), BaseRs.class);

                        if (baseRs.isSuccess()) {
                            Intent intent = new Intent();
                            // The caller reads the new name from the "setting_update_userName"
                            // extra alongside RESULT_OK.
                            intent.putExtra("setting_update_userName", userName);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // A "token expired" message is not toasted; any other server message
                            // is shown as a short toast and the screen stays open.
                            if (!"token expired".equals(baseRs.getMsg())) {
                                ToastUtils.showShort(baseRs.getMsg());
                            }

                        }

                    }
                });
    }

}
