/*
 * Lets the user pick a gender with two radio buttons, sends the choice to the server, and returns
 * it to the caller on success. The starting choice comes from the boolean "sex" extra, and radio
 * clicks keep the sex field in step with the checked button. The submit button maps the checked
 * button to "m" or "w" for submitUpdateSex.
 */
package com.alnevex.bleaudio.mainview.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * 更新用户信息
 */
public class UpdateSexActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_righticon)
    ImageView ivRighticon;
    @BindView(R.id.rb_setting_sex_man)
    RadioButton rbSettingSexMan;
    @BindView(R.id.rb_setting_sex_female)
    RadioButton rbSettingSexFemale;
    @BindView(R.id.rg_setting_sex)
    RadioGroup rgSettingSex;
    @BindView(R.id.bt_submit_update_sex)
    Button btSubmitUpdateSex;
    private Gson mGson;
    /**
     * True for man, false for female. It is read from the intent, updated by each radio click, and
     * returned to the caller after a successful save.
     */
    private boolean sex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_sex);
        ButterKnife.bind(this);
        initData();

    }

    private void initData() {
        mGson = new Gson();
        tvTitle.setText("修改性别");
        // A missing "sex" extra defaults to true, so the man button is checked when the caller
        // passes nothing.
        sex = getIntent().getBooleanExtra("sex", true);
        if (sex) {
            rbSettingSexMan.setChecked(true);
        } else {
            rbSettingSexFemale.setChecked(true);
        }

    }

    @OnClick({R.id.iv_back, R.id.rb_setting_sex_man, R.id.rb_setting_sex_female, R.id.bt_submit_update_sex})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.bt_submit_update_sex:
                // The gender sent is taken from the group's checked button, not from the sex
                // field; if neither button is checked, no request is made.
                if (rgSettingSex.getCheckedRadioButtonId() == R.id.rb_setting_sex_man) {
                    submitUpdateSex("m");
                } else if (rgSettingSex.getCheckedRadioButtonId() == R.id.rb_setting_sex_female) {
                    submitUpdateSex("w");
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rb_setting_sex_female:
                //女
                sex = false;
                break;
            case R.id.rb_setting_sex_man:
                //男
                sex = true;
                break;
            default:
                break;
        }
    }

    private void submitUpdateSex(final String gender) {
        // Posts the gender code with the token, an empty deviceId and fixed isNev and mapType
        // values, tagged with this activity.
        OkGo.<String>post("https://api.example/appserver/api/user/update")//
                .tag(this)//
                .params("gender", gender)
                .params("isNev", 2)
                .params("token", MyConstants.USER_TOKEN)
                .params("deviceId","")
                .params("mapType","GCJ02")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        LogUtils.d("response:" + response.body());
                        BaseRs baseRs = mGson.fromJson(response.body(), BaseRs.class);

                        if (baseRs.isSuccess()) {
                            ToastUtils.showShort("性别设置成功");
                            Intent intent = new Intent();
                            // The result carries the sex field rather than the sent code, and the
                            // two agree because each radio click updates both. For example, if the
                            // screen opens with sex false and the user taps man, sex becomes true,
                            // submit sends "m", and the "setting_chose_sex" extra is true.
                            intent.putExtra("setting_chose_sex",sex);
                            setResult(RESULT_OK,intent);
                            finish();
                        }else {
                            // On failure the server's message is toasted and the screen stays open
                            // so the user can try again.
                            ToastUtils.showShort(baseRs.getMsg());
                        }

                    }
                });
    }
}
