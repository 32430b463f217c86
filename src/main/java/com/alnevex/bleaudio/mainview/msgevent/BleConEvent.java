/*
 * Event object carrying one flag, bleLinked, for whether a Bluetooth connection is up; it has no
 * other state or behavior.
 */
package com.alnevex.bleaudio.mainview.msgevent;

/**
 * 蓝牙连接状态
 */

public class BleConEvent {

    private boolean bleLinked;

    public BleConEvent(boolean bleLinked) {
        this.bleLinked = bleLinked;
    }

    public boolean isBleLinked() {
        return bleLinked;
    }

    public void setBleLinked(boolean bleLinked) {
        this.bleLinked = bleLinked;
    }
}
