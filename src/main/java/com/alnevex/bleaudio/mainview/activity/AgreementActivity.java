/*
 * Shows the user agreement layout under a fixed title, and the back icon hands off to the normal
 * back handling.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alnevex.bleaudio.R;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // Binding must follow setContentView, because the bound views are looked up in the content
        // just set.
        ButterKnife.bind(this);
        tvTitle.setText("用户协议");
    }

    @OnClick(R.id.iv_back)
    public void onBack() {
        onBackPressed();
    }
}
