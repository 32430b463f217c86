/*
 * Holder for one fastble BleDevice reference. getBleDevice returns the same object that was passed
 * in, and setBleDevice can swap it.
 */
package com.alnevex.bleaudio.mainview.msgevent;

import com.clj.fastble.data.BleDevice;

/**
 * 选择的Ble
 */

public class BleDeviceEvent {

    private BleDevice bleDevice;

    public BleDeviceEvent(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }


    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }
}
