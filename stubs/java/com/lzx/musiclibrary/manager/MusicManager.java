// Stand-in for MusicLibrary 1.3.3 (not served): plays the song list in process through android.media.MediaPlayer.
package com.lzx.musiclibrary.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.webkit.URLUtil;

import com.lzx.musiclibrary.aidl.listener.OnPlayerEventListener;
import com.lzx.musiclibrary.aidl.model.SongInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

public class MusicManager {
    public static final int STATE_IDLE = 1, STATE_ASYNC_LOADING = 2, STATE_PLAYING = 3, STATE_PAUSED = 4,
            STATE_STOP = 5, STATE_ERROR = 6;
    private static final MusicManager instance = new MusicManager();

    private interface Event {
        void send(OnPlayerEventListener l);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnPlayerEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Observable states = new Observable() {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    };
    private final List<SongInfo> songs = new ArrayList<>();
    private Context context;
    private MediaPlayer player;
    private int index, status = STATE_IDLE, bufferedPercent;

    public static MusicManager get() {
        return instance;
    }

    /** Called once by the Application. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public static boolean isPlaying() {
        return instance.status == STATE_PLAYING;
    }

    public static boolean isPaused() {
        return instance.status == STATE_PAUSED;
    }

    public void playMusic(List<SongInfo> list, int index) {
        songs.clear();
        songs.addAll(list);
        play(index);
    }

    public void playMusicByInfo(SongInfo info) {
        if (!songs.contains(info)) {
            songs.add(info);
        }
        play(songs.indexOf(info));
    }

    private void play(int i) {
        if (i < 0 || i >= songs.size()) return;
        release();
        index = i;
        final SongInfo song = songs.get(i);
        emit(l -> l.onMusicSwitch(song));
        emit(l -> l.onAsyncLoading(false));
        setStatus(STATE_ASYNC_LOADING);
        bufferedPercent = URLUtil.isNetworkUrl(song.getSongUrl()) ? 0 : 100;
        player = new MediaPlayer();
        player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(mp -> {
            mp.start();
            setStatus(STATE_PLAYING);
            emit(l -> l.onAsyncLoading(true));
            emit(OnPlayerEventListener::onPlayerStart);
        });
        player.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        player.setOnCompletionListener(mp -> {
            setStatus(STATE_IDLE);
            emit(OnPlayerEventListener::onPlayCompletion);
            playNext();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            fail("MediaPlayer error " + what + "/" + extra);
            return true;
        });
        try {
            player.setDataSource(song.getSongUrl());
            player.prepareAsync();
        } catch (Exception e) {
            fail(e.toString());
        }
    }

    private void fail(String msg) {
        release();
        setStatus(STATE_ERROR);
        emit(l -> l.onError(msg));
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setStatus(int s) {
        status = s;
        states.notifyObservers(s);
    }

    private void emit(Event e) {
        handler.post(() -> {
            for (OnPlayerEventListener l : listeners) {
                e.send(l);
            }
        });
    }

    private boolean prepared() {
        return status == STATE_PLAYING || status == STATE_PAUSED;
    }

    public void pauseMusic() {
        if (isPlaying()) {
            player.pause();
            setStatus(STATE_PAUSED);
            emit(OnPlayerEventListener::onPlayerPause);
        }
    }

    /** Continues a paused song, or plays the current one again after a stop, an error or the end of the list. */
    public void resumeMusic() {
        if (isPaused()) {
            player.start();
            setStatus(STATE_PLAYING);
            emit(OnPlayerEventListener::onPlayerStart);
        } else if (status != STATE_PLAYING && status != STATE_ASYNC_LOADING && !songs.isEmpty()) {
            play(index);
        }
    }

    public void stopMusic() {
        release();
        setStatus(STATE_STOP);
        emit(OnPlayerEventListener::onPlayerStop);
    }

    public void reset() {
        release();
        songs.clear();
        index = 0;
        states.deleteObservers();
        setStatus(STATE_IDLE);
    }

    public boolean hasNext() {
        return index < songs.size() - 1;
    }

    public boolean hasPre() {
        return index > 0;
    }

    public void playNext() {
        if (hasNext()) {
            play(index + 1);
        }
    }

    public void playPre() {
        if (hasPre()) {
            play(index - 1);
        }
    }

    public void seekTo(int ms) {
        if (prepared()) {
            player.seekTo(ms);
        }
    }

    public long getProgress() {
        return prepared() ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared() ? player.getDuration() : 0;
    }

    public long getBufferedPosition() {
        return (long) getDuration() * bufferedPercent / 100;
    }

    public SongInfo getCurrPlayingMusic() {
        return songs.isEmpty() ? null : songs.get(index);
    }

    public int getStatus() {
        return status;
    }

    public void addStateObservable(Observer o) {
        states.addObserver(o);
    }

    public void deleteStateObservable(Observer o) {
        states.deleteObserver(o);
    }

    public void addPlayerEventListener(OnPlayerEventListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
            if (isPlaying()) { // a screen that registers during playback catches up with it
                SongInfo song = getCurrPlayingMusic();
                handler.post(() -> {
                    l.onMusicSwitch(song);
                    l.onPlayerStart();
                });
            }
        }
    }

    public void removePlayerEventListener(OnPlayerEventListener l) {
        listeners.remove(l);
    }
}
