/*
 * Event holding one showVoiceMain flag that states whether the wake-up voice screen is to be
 * shown, with a plain getter and setter.
 */
package com.alnevex.bleaudio.mainview.msgevent;

/**
 * 显示喚醒界面
 */

public class ShowVoiceMainEvent {

    private boolean showVoiceMain;

    public ShowVoiceMainEvent(boolean showVoiceMain) {
        this.showVoiceMain = showVoiceMain;
    }

    public boolean isShowVoiceMain() {
        return showVoiceMain;
    }

    public void setShowVoiceMain(boolean showVoiceMain) {
        this.showVoiceMain = showVoiceMain;
    }
}
