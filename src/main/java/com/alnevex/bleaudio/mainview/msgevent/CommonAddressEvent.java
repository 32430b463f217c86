/*
 * Event object for configuring a common address, holding two independent boolean flags with plain
 * getters and setters.
 */
package com.alnevex.bleaudio.mainview.msgevent;

/**
 * 配置常用地址
 */

public class CommonAddressEvent {

    //    是否设置地址
    private boolean settingAddress;

    private boolean addressHome;


    /**
     * Both parameters are booleans, so swapping them at a call site still compiles; the first is
     * settingAddress and the second is addressHome.
     */
    public CommonAddressEvent(boolean settingAddress, boolean addressHome) {
        this.settingAddress = settingAddress;
        this.addressHome = addressHome;
    }

    public boolean isSettingAddress() {
        return settingAddress;
    }

    public void setSettingAddress(boolean settingAddress) {
        this.settingAddress = settingAddress;
    }

    public boolean isAddressHome() {
        return addressHome;
    }

    public void setAddressHome(boolean addressHome) {
        this.addressHome = addressHome;
    }
}
