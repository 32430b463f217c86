/*
 * Collects the old password, a new password and its repetition, and submits the change with the
 * user token. Each of the three fields has its own clear button and its own visibility toggle,
 * tracked by a separate flag, so the fields switch independently. attemptUpdatePsw only checks
 * that the two new entries match before submitUpdatePsw posts them. The outcome is reported as a
 * toast, and the screen stays open either way.
 */
package com.alnevex.bleaudio.mainview.setting;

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

import com.blankj.utilcode.util.ToastUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.BaseActivity;
import com.alnevex.bleaudio.mainview.entity.UpdatePasswordRs;
import com.alnevex.bleaudio.utils.MyConstants;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_clean_old_password)
    ImageView ivCleanOldPassword;
    @BindView(R.id.et_update_old_password)
    EditText etUpdateOldPassword;
    @BindView(R.id.iv_clean_new_password)
    ImageView ivCleanNewPassword;
    @BindView(R.id.et_update_new_password)
    EditText etUpdateNewPassword;
    @BindView(R.id.iv_clean_renew_password)
    ImageView ivCleanRenewPassword;
    @BindView(R.id.et_update_renew_password)
    EditText etUpdateRenewPassword;
    @BindView(R.id.bt_submit_update_password)
    Button btSubmitUpdatePassword;
    @BindView(R.id.iv_show_old_pwd)
    ImageView ivShowOldPwd;
    @BindView(R.id.iv_show_new_pwd)
    ImageView ivShowNewPwd;
    @BindView(R.id.iv_show_renew_pwd)
    ImageView ivShowRenewPwd;

    /**
     * Created in onCreate and used only to parse the response into UpdatePasswordRs.
     */
    private Gson mGson;
    /**
     * One visibility flag per password field, true while that field shows plain text. Each toggle
     * case flips its own flag together with that field's transformation and icon, so a second tap
     * reverses the first.
     */
    private boolean flagOldPwd = false;
    private boolean flagNewPwd = false;
    private boolean flagRenewPwd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        ButterKnife.bind(this);
        mGson = new Gson();
        tvTitle.setText("修改密码");
    }

    @OnClick({R.id.iv_clean_old_password, R.id.iv_show_old_pwd, R.id.iv_clean_new_password, R.id.iv_show_new_pwd, R.id.iv_clean_renew_password, R.id.iv_show_renew_pwd, R.id.bt_submit_update_password, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.bt_submit_update_password:
                attemptUpdatePsw();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_show_new_pwd:
                if (flagNewPwd) {
                    //隐藏密码
                    etUpdateNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowNewPwd.setImageResource(R.drawable.pass_gone);
                    flagNewPwd = false;
                } else {
                    //显示密码
                    etUpdateNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShowNewPwd.setImageResource(R.drawable.pass_visuable);
                    flagNewPwd = true;
                }
                break;
            case R.id.iv_show_renew_pwd:
                if (flagRenewPwd) {
                    //隐藏密码
                    etUpdateRenewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowRenewPwd.setImageResource(R.drawable.pass_gone);
                    flagRenewPwd = false;
                } else {
                    //显示密码
                    etUpdateRenewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShowRenewPwd.setImageResource(R.drawable.pass_visuable);
                    flagRenewPwd = true;
                }
                break;
            case R.id.iv_show_old_pwd:
                if (flagOldPwd) {
                    //隐藏密码
                    etUpdateOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowOldPwd.setImageResource(R.drawable.pass_gone);
                    flagOldPwd = false;
                } else {
                    //显示密码
                    etUpdateOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShowOldPwd.setImageResource(R.drawable.pass_visuable);
                    flagOldPwd = true;
                }
                break;
            // The clear buttons only empty their own field; they do not reset the visibility
            // flags, so a cleared field keeps its current masking.
            case R.id.iv_clean_old_password:
                etUpdateOldPassword.setText("");
                break;
            case R.id.iv_clean_new_password:
                etUpdateNewPassword.setText("");
                break;
            case R.id.iv_clean_renew_password:
                etUpdateRenewPassword.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Reads the three fields and either rejects them locally or forwards them to submitUpdatePsw;
     * the arguments go new password first, then old.
     */
    private void attemptUpdatePsw() {
        // All three values are read as typed, without trimming.
        String newPassword = etUpdateNewPassword.getText().toString();
        String reNewPassword = etUpdateRenewPassword.getText().toString();
        String oldPassword = etUpdateOldPassword.getText().toString();

        //两次密码是否一致
        if (!newPassword.equals(reNewPassword)) {
            // A mismatch stops here with a toast, so nothing is sent and the fields keep their
            // contents. The comparison is exact and case-sensitive, and two empty entries count as
            // equal and are submitted.
            ToastUtils.showShort("两次密码输入不相同");
            return;
        } else {
            //网络提交请求
            submitUpdatePsw(newPassword, oldPassword);
        }
    }

    /**
     * Posts the token, the new password and the old password (under "password"), tagged with this
     * activity so the request can be cancelled by tag.
     */
    private void submitUpdatePsw(String newPassword, String oldPassword) {
        OkGo.<String>post("https://api.example/api/user/updatePasswordBytoken")//
                .tag(this)//
                .params("token", MyConstants.USER_TOKEN)
                .params("newPassword", newPassword)
                .params("password", oldPassword)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is parsed into UpdatePasswordRs. Success shows a fixed
                        // confirmation toast and failure shows the server's message; neither case
                        // sets a result or finishes the activity.
                        UpdatePasswordRs updatePasswordRs = mGson.fromJson(response.body(), UpdatePasswordRs.class);
                        if (updatePasswordRs.isSuccess()) {
                            ToastUtils.showShort("修改密码成功");
                        } else {
                            ToastUtils.showShort( updatePasswordRs.getMsg());
                        }

                    }
                });
    }
}
