/*
 * Event carrying whether music is playing, for playback control on the home screen; it is one
 * boolean with a getter and setter.
 */
package com.alnevex.bleaudio.mainview.msgevent;

/**
 * 首页音乐播放控制
 */

public class MusicIsPlayingEvent {


    private boolean isMusicPlaying;

    public MusicIsPlayingEvent(boolean isMusicPlaying) {
        this.isMusicPlaying = isMusicPlaying;
    }

    public boolean isMusicPlaying() {
        return isMusicPlaying;
    }

    public void setMusicPlaying(boolean musicPlaying) {
        isMusicPlaying = musicPlaying;
    }
}
