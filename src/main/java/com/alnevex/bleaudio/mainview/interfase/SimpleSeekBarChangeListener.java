/*
 * Gives every SeekBar callback an empty body, so a listener can extend this class and override one
 * method instead of implementing all three.
 */
package com.alnevex.bleaudio.mainview.interfase;

import android.widget.SeekBar;

/**
 * Empty SeekBar listener; subclasses override only what they need.
 */
public class SimpleSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
