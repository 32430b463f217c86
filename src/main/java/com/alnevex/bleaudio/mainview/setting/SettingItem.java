/*
 * Builds a settings row from view_setting_item. The left label and the switch visibility are read
 * once, at construction, from the SettingItem XML attributes. The right text and the switch are
 * public fields for callers to fill or read. A click anywhere on the row goes to the registered
 * OnLSettingItemClick.
 */
package com.alnevex.bleaudio.mainview.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alnevex.bleaudio.R;

/**
 * 设置页的一行：左侧名称（leftText），右侧文字或开关（showSwitch）。点击整行回调 click(本行)
 */
public class SettingItem extends LinearLayout {

    public Switch mRightIcon_switch;
    public TextView mTvRightText;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflates straight into this layout, so the child views exist before the findViewById
        // calls below.
        inflate(context, R.layout.view_setting_item, this);
        mTvRightText = findViewById(R.id.tv_setting_right);
        mRightIcon_switch = findViewById(R.id.sw_setting_right);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        ((TextView) findViewById(R.id.tv_setting_left)).setText(a.getString(R.styleable.SettingItem_leftText));
        // The switch is hidden unless showSwitch is true; GONE means it also takes no space in the
        // row.
        mRightIcon_switch.setVisibility(a.getBoolean(R.styleable.SettingItem_showSwitch, false) ? VISIBLE : GONE);
        // The TypedArray must be recycled once the attributes have been read.
        a.recycle();
    }

    /**
     * Replaces any earlier click listener on the row. The callback receives this row itself, not
     * the child view that was touched.
     */
    public void setmOnLSettingItemClick(final OnLSettingItemClick onLSettingItemClick) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLSettingItemClick.click(SettingItem.this);
            }
        });
    }

    public interface OnLSettingItemClick {
        void click(View view);
    }
}
