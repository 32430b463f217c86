/*
 * Event describing where music playback comes from: a source string, a position index and the list
 * of SongInfo tracks.
 */
package com.alnevex.bleaudio.mainview.msgevent;

import com.lzx.musiclibrary.aidl.model.SongInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * MusicPlayer来源
 */

public class MusicFromEvent {

    private String musicFrom;
    private int position;
    private ArrayList<SongInfo> songInfoArrayList;

    public MusicFromEvent(String musicFrom, int position, List<SongInfo> songInfoArrayList) {
        this.musicFrom = musicFrom;
        this.position = position;
        // The cast needs an ArrayList or a subclass of it; any other List implementation throws
        // ClassCastException here. The caller's list object is kept, not copied, so later changes
        // to it show through getSongInfoArrayList.
        this.songInfoArrayList = (ArrayList<SongInfo>) songInfoArrayList;
    }

    public String getMusicFrom() {
        return musicFrom;
    }

    public void setMusicFrom(String musicFrom) {
        this.musicFrom = musicFrom;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<SongInfo> getSongInfoArrayList() {
        return songInfoArrayList;
    }

    public void setSongInfoArrayList(ArrayList<SongInfo> songInfoArrayList) {
        this.songInfoArrayList = songInfoArrayList;
    }
}
