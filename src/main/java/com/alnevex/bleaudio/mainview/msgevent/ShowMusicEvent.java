/*
 * Event holding one showMusic flag that states whether the music view is to be shown, with a plain
 * getter and setter.
 */
package com.alnevex.bleaudio.mainview.msgevent;

/**
 * 显示music
 */

public class ShowMusicEvent {

    private boolean showMusic;

    public ShowMusicEvent(boolean showMusic) {
        this.showMusic = showMusic;
    }

    public boolean isShowMusic() {
        return showMusic;
    }

    public void setShowMusic(boolean showMusic) {
        this.showMusic = showMusic;
    }
}
