/*
 * Holds a single switch for online media playback. Its position is read from spInstance at start,
 * and every change is written back and logged as an analytics event with the new on/off value.
 */
package com.alnevex.bleaudio.mainview.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 媒体设置
 */
public class MusicSettingActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.setting_media_switch)
    Switch setting_media_switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_setting);
        ButterKnife.bind(this);
        tvTitle.setText("媒体设置");

        // A missing key defaults to false. Only a stored true changes the switch here; otherwise
        // it keeps the state it has after the layout is inflated.
        boolean isPlayOnline = spInstance.getBoolean("setting_media_playonline", false);
        if (isPlayOnline) {
            setting_media_switch.setChecked(true);
        }

        // The listener is attached after the restored state is applied, so restoring the switch
        // neither logs an event nor rewrites the stored value; only user toggles reach it.
        setting_media_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches send the same event id with a one-entry map whose value is the new
                // state, then persist the matching boolean.
                if (isChecked) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("网络播放开关", "开");
                    MobclickAgent.onEvent(MusicSettingActivity.this, "080201", map);
                    spInstance.put("setting_media_playonline", true);

                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("网络播放开关", "关");
                    MobclickAgent.onEvent(MusicSettingActivity.this, "080201", map);
                    spInstance.put("setting_media_playonline", false);
                }
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
