/*
 * Linear layout that implements Checkable, so list choice modes can check it. While checked, it
 * adds state_checked to its drawable state, which lets a background selector show the checked
 * look.
 */
package com.alnevex.bleaudio.mainview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * Row layout that can be checked; its background shows state_checked.
 */
public class ChoiceItemLayout extends LinearLayout implements Checkable {
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private boolean checked;

    public ChoiceItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Makes the view rebuild its drawable state through onCreateDrawableState, so the
        // background updates at once.
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, the room mergeDrawableStates needs to append state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED);
        }
        return state;
    }
}
