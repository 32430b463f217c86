/*
 * Event carrying one boolean about the status of audio recording.
 */
package com.alnevex.bleaudio.mainview.msgevent;

/**
 * 录制音频
 */

public class RecordMusicStatueEvent {

    private boolean RecordMusicStatue;

    public RecordMusicStatueEvent(boolean recordMusicStatue) {
        // No this prefix is needed because the field name starts with an uppercase letter and so
        // differs from the parameter.
        RecordMusicStatue = recordMusicStatue;
    }

    public boolean isRecordMusicStatue() {
        return RecordMusicStatue;
    }

    public void setRecordMusicStatue(boolean recordMusicStatue) {
        RecordMusicStatue = recordMusicStatue;
    }
}
