/*
 * Shows the screen that confirms registration. The login button closes the screen with finish(),
 * and the back arrow goes through onBackPressed().
 */
package com.alnevex.bleaudio.mainview.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alnevex.bleaudio.R;

public class RegistSuccessActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.bt_login_now)
    Button btLoginNow;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_success);
        ButterKnife.bind(this);
        // Uses the same title text as the registration screen.
        tvTitle.setText("注册");

    }

    @OnClick({R.id.bt_login_now, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_login_now:
                // RegistActivity has already finished itself, so closing this screen returns to
                // whatever screen was open before registration.
                finish();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
