package com.alnevex.bleaudio.mainview.msgevent;

/**
 * 显示music
 */

public class ShowMusicEvent {

    private boolean showMusic;

    /**
     * Despite the parameter name, this sets only showMusic.
     */
    public ShowMusicEvent(boolean showVoiceMain) {
        this.showMusic = showVoiceMain;
    }

    public boolean isShowMusic() {
        return showMusic;
    }

    public void setShowMusic(boolean showVoiceMain) {
        this.showMusic = showVoiceMain;
    }
}
