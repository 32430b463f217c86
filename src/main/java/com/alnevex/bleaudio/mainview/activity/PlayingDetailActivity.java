/*
 * Screen for the song now playing: it shows title, artist, cover and source, drives a seek bar
 * from the player's position, and forwards prev, next and pause taps to the shared MusicManager.
 * Registering with EventBus in onCreate lets a sticky MusicFromEvent reach msgMusic, which picks
 * the song and source and calls initData to attach this screen as a player listener and set up the
 * progress task. From then on, player callbacks update the controls and post MusicIsPlayingEvent
 * to other subscribers. Unless local music is flagged, a start without Wi-Fi is gated by a saved
 * setting and a confirm dialog. onDestroy detaches the listener, the observer, the timer task and
 * the EventBus subscription.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.entity.UploadBehavirMusicFm;
import com.alnevex.bleaudio.mainview.interfase.SimpleSeekBarChangeListener;
import com.alnevex.bleaudio.mainview.msgevent.MusicFromEvent;
import com.alnevex.bleaudio.mainview.msgevent.MusicIsPlayingEvent;
import com.alnevex.bleaudio.mainview.msgevent.ShowVoiceMainEvent;
import com.alnevex.bleaudio.mainview.music.utility.MediaUtil;
import com.alnevex.bleaudio.mainview.music.utility.ThreadPoolUtil;
import com.alnevex.bleaudio.mainview.setting.MusicCircleImageView;
import com.alnevex.bleaudio.utils.MyConstants;
import com.alnevex.bleaudio.utils.MyUtils;
import com.alnevex.bleaudio.utils.NetworkUtil;
import com.google.gson.Gson;
import com.lzx.musiclibrary.aidl.listener.OnPlayerEventListener;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.manager.MusicManager;
import com.lzx.musiclibrary.manager.TimerTaskManager;
import com.lzx.musiclibrary.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Callbacks from OnPlayerEventListener arrive only after initData has added this instance to
 * MusicManager.
 */
public class PlayingDetailActivity extends BaseActivity implements OnPlayerEventListener {

    public interface Open4GPlay {
        public void open();
    }

    @BindView(R.id.song_progress)
    SeekBar seekBar;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_righticon)
    ImageView ivRight;
    @BindView(R.id.song_artist)
    TextView tvSongArtist;
    @BindView(R.id.song_name)
    TextView tvSongName;
    @BindView(R.id.song_front)
    ImageView ivSongFront;
    @BindView(R.id.song_next)
    ImageView ivSongNext;
    @BindView(R.id.song_pause)
    ImageView ivSongPause;
    @BindView(R.id.songimg)
    MusicCircleImageView ivSongImg;

    @BindView(R.id.song_source)
    TextView song_source;

    @BindView(R.id.song_nowtime)
    TextView tvSongNowTime;
    @BindView(R.id.song_totaltime)
    TextView tvSongTotalTime;
    @BindView(R.id.iv_song_source)
    ImageView ivSongSource;

    /**
     * The song shown and reported. msgMusic and onMusicSwitch set it, and starPlayMusic
     * dereferences it and its album info for the display and the upload, so it must be set before
     * a start reaches this screen.
     */
    private SongInfo mSongInfo;
    private ObjectAnimator mCoverAnim;
    /**
     * Created once in initData and reused on later calls. starPlayMusic, onPlayerPause and
     * onDestroy call it without a null check, so they expect initData to have run.
     */
    private TimerTaskManager mTimerTaskManager;
    /**
     * Held so the same instance can be removed again, on the next start and in onDestroy.
     */
    private Observer mStateObserver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing_detail);
        ButterKnife.bind(this);
        // Registering also delivers the latest sticky MusicFromEvent, if one was posted, to
        // msgMusic. That delivery is what runs initData, so the screen stays detached from the
        // player until such an event arrives.
        EventBus.getDefault().register(this);
        tvTitle.setText("音乐");
        ivRight.setVisibility(View.VISIBLE);
    }

    private void initData() {

        // Seeks only when the finger lifts, not on each change while dragging. The bar's range is
        // the player's duration, so its progress is in the units seekTo takes.
        seekBar.setOnSeekBarChangeListener(new SimpleSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                MusicManager.get().seekTo(seekBar.getProgress());
            }
        });
        MusicManager.get().addPlayerEventListener(this);

        if (mTimerTaskManager == null) {
            mTimerTaskManager = new TimerTaskManager();
        }
        // Sets the task the timer runs on each tick. Scheduling happens later in starPlayMusic,
        // and stopping happens in onPlayerPause.
        mTimerTaskManager.setUpdateProgressTask(new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        });

        if (mSongInfo != null) {
            okGoLrcInfo(mSongInfo);
        }

        // Opening the screen on a paused player resumes it.
        if (MusicManager.isPaused()) {
            MusicManager.get().resumeMusic();
        }
    }


    /**
     * Fills name and artist from the given song, and the cover by source. For "local", the artwork
     * is read by song and album id, which must parse as longs or Long.valueOf throws. For "xmly",
     * Glide loads the album cover of mSongInfo using the application context. Any other musicFrom
     * changes only the text. The log line needs the song's album info to be non-null.
     */
    private void updateUI(SongInfo music) {
        if (music != null) {
            LogUtil.e("-OnPlayerEventListener--updateUI---" + music.getSongId() + "|" + music.getSongName()
                    + "|" + music.getAlbumInfo().getAlbumId() + "|" + music.getDuration());
            tvSongName.setText(music.getSongName());
            tvSongArtist.setText(music.getArtist());
            if ("local".equals(musicFrom)) {
                ivSongSource.setImageResource(R.drawable.music_source_locall);
                Bitmap coverBitmap = MediaUtil.getArtwork(
                        this, Long.valueOf(music.getSongId()),
                        Long.valueOf(music.getAlbumInfo().getAlbumId()),
                        true, false);
                ivSongImg.setImageBitmap(coverBitmap);
                assert coverBitmap != null;
            } else if ("xmly".equals(musicFrom)) {
                //封面
                Glide.with(getApplicationContext())
                        .load(mSongInfo.getAlbumInfo().getAlbumCover())
                        .into(ivSongImg);
            }
        }
    }


    /**
     * Runs on each timer tick while scheduled: it reads the play and buffer positions from the
     * player and casts them to int for the bar, whose secondary progress shows what is buffered,
     * then writes the played time as text.
     */
    private void updateProgress() {
        long progress = MusicManager.get().getProgress();
        long bufferProgress = MusicManager.get().getBufferedPosition();
        seekBar.setProgress((int) progress);
        seekBar.setSecondaryProgress((int) bufferProgress);
        tvSongNowTime.setText(MyUtils.formatMusicTime(progress));
    }

    @Override
    public void onMusicSwitch(SongInfo music) {
        LogUtils.d("---OnPlayerEventListener---onMusicSwitch");
        mSongInfo = music;
        okGoLrcInfo(mSongInfo);
        ivSongPause.setImageResource(R.drawable.music_start);

        EventBus.getDefault().post(new MusicIsPlayingEvent(true));
    }

    private void okGoLrcInfo(SongInfo songInfo) {
    }

    @Override
    public void onPlayerStart() {
        LogUtils.d("---OnPlayerEventListener---onPlayerStart");
        // Without Wi-Fi, online playback must be allowed explicitly unless local music is playing
        if (NetworkUtil.isWifiConnected(getApplicationContext())
                || SPUtils.getInstance("bleaudio").getBoolean("setting_media_playonline", false)
                || MyConstants.isLocalMusicing) {
            starPlayMusic();
        } else {
            // Pausing first keeps playback from running while the dialog waits for an answer.
            MusicManager.get().pauseMusic();
            atemptOpen4GPlay();
        }

    }

    /**
     * Shows the playing state at once, then waits 500 ms on a pool thread, reads the duration and,
     * back on the UI thread, sizes the bar and starts the progress task.
     */
    private void starPlayMusic() {
        EventBus.getDefault().post(new MusicIsPlayingEvent(true));
        ivSongPause.setImageResource(R.drawable.music_start);
        ivSongImg.start();
        ThreadPoolUtil.getInstance().submit(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A duration of 1 or less, such as 0, keeps the bar disabled so it can't
                        // seek, while the progress task still runs. For a duration of 200000, the
                        // bar is enabled with max 200000.
                        if (MusicManager.get().getDuration() <= 1) {
                            seekBar.setEnabled(false);
                            mTimerTaskManager.scheduleSeekBarUpdate();
                            tvSongTotalTime.setText(MyUtils.formatMusicTime(MusicManager.get().getDuration()));
                            seekBar.setMax(MusicManager.get().getDuration());
                        } else {
                            seekBar.setEnabled(true);
                            tvSongTotalTime.setText(MyUtils.formatMusicTime(MusicManager.get().getDuration()));
                            seekBar.setMax(MusicManager.get().getDuration());
                            mTimerTaskManager.scheduleSeekBarUpdate();
                        }

                    }
                });

            }
        });
        // Runs before the delayed block above, so the labels show right away while the total time
        // appears about half a second later.
        updateUI(mSongInfo);

        MusicManager.get().getStatus();
        // One observer per screen: the one of an earlier start is replaced.
        MusicManager.get().deleteStateObservable(mStateObserver);
        MusicManager.get().addStateObservable(mStateObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                LogUtils.d("Observable:" + o.toString() + ",Object:" + arg);
            }
        });
        // Each call that gets here uploads one behavior record; the song and its album info must
        // be non-null.
        sendUserBehavir(mSongInfo.getArtist(), mSongInfo.getSongName(), mSongInfo.getAlbumInfo().getAlbumName());
    }

    @Override
    public void onPlayerPause() {
        LogUtils.d("---OnPlayerEventListener---onPlayerPause");
        ivSongPause.setImageResource(R.drawable.pause);
        mTimerTaskManager.stopSeekBarUpdate();
        ivSongImg.stop();

        EventBus.getDefault().post(new MusicIsPlayingEvent(false));
    }


    @Override
    public void onPlayCompletion() {
        LogUtils.d("---OnPlayerEventListener---onPlayCompletion");
        ivSongPause.setImageResource(R.drawable.pause);
        seekBar.setProgress(0);
        tvSongNowTime.setText("00:00");
        ivSongImg.stop();
        EventBus.getDefault().post(new MusicIsPlayingEvent(false));
    }

    @Override
    public void onPlayerStop() {
        LogUtils.d("---OnPlayerEventListener---onPlayerStop");
        seekBar.setProgress(0);
        tvSongNowTime.setText("00:00");
        EventBus.getDefault().post(new MusicIsPlayingEvent(false));
    }

    @Override
    public void onError(String errorMsg) {
        LogUtils.d("---OnPlayerEventListener---onError：" + errorMsg);
        ivSongImg.stop();
        EventBus.getDefault().post(new MusicIsPlayingEvent(false));
    }

    @Override
    public void onAsyncLoading(boolean isFinishLoading) {
        LogUtils.d("---OnPlayerEventListener---onAsyncLoading" + isFinishLoading);
    }


    @OnClick({R.id.iv_back, R.id.iv_righticon, R.id.song_front, R.id.song_next, R.id.song_pause})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_righticon:
                startActivity(new Intent(PlayingDetailActivity.this, MusicSourceActivity.class));
                break;
            case R.id.song_front:
                if ("local".equals(musicFrom)) {
                    MobclickAgent.onEvent(PlayingDetailActivity.this, "0301");
                } else if ("xmly".equals(musicFrom)) {
                    MobclickAgent.onEvent(PlayingDetailActivity.this, "0401");
                }
                // With no earlier track, the player is left alone and a short toast tells the
                // user.
                if (MusicManager.get().hasPre()) {
                    MusicManager.get().playPre();
                } else {
                    ToastUtils.showShort("没有上一首了");
                }
                break;
            case R.id.song_next:
                if ("local".equals(musicFrom)) {
                    MobclickAgent.onEvent(PlayingDetailActivity.this, "0302");
                } else if ("xmly".equals(musicFrom)) {
                    MobclickAgent.onEvent(PlayingDetailActivity.this, "0402");
                }

                if (MusicManager.get().hasNext()) {
                    MusicManager.get().playNext();
                } else {
                    ToastUtils.showShort("没有下一首了");
                }
                break;
            case R.id.song_pause:
                // Toggles on the player's current state: a tap pauses while playing and resumes
                // otherwise.
                if (MusicManager.isPlaying()) {
                    if ("local".equals(musicFrom)) {
                        MobclickAgent.onEvent(PlayingDetailActivity.this, "0304");
                    } else if ("xmly".equals(musicFrom)) {
                        MobclickAgent.onEvent(PlayingDetailActivity.this, "0404");
                    }
                    MusicManager.get().pauseMusic();
                } else {
                    if ("local".equals(musicFrom)) {
                        MobclickAgent.onEvent(PlayingDetailActivity.this, "0303");
                    } else if ("xmly".equals(musicFrom)) {
                        MobclickAgent.onEvent(PlayingDetailActivity.this, "0403");
                    }
                    MusicManager.get().resumeMusic();
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ivSongImg.stop();
        mCoverAnim = null;
        mTimerTaskManager.onRemoveUpdateProgressTask();
        MusicManager.get().removePlayerEventListener(this);
        MusicManager.get().deleteStateObservable(mStateObserver);
        EventBus.getDefault().unregister(this);

    }

    /**
     * Index into songInfos from the last MusicFromEvent; both are replaced on each event.
     */
    private int position;

    /**
     * Source key, matched against "local" and "xmly". The empty default matches no branch, so
     * until msgMusic runs, the cover, the source label and the analytics ids are all skipped.
     */
    private String musicFrom = "";
    private List<SongInfo> songInfos;

    private long currentPlayTime = 0;

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void msgMusic(MusicFromEvent musicFromEvent) {
        musicFrom = musicFromEvent.getMusicFrom();
        LogUtils.d("---msgMusic---" + musicFrom);
        songInfos = musicFromEvent.getSongInfoArrayList();
        position = musicFromEvent.getPosition();
        // The flag is cleared on first use, so only one event takes the song from the player's
        // current track. Every other event indexes the event's list; an empty list (no local
        // songs on the phone) leaves the song as it was.
        if(MediaUtil.isXmlyListRightIn) {
            MediaUtil.isXmlyListRightIn = false;
            mSongInfo = MusicManager.get().getCurrPlayingMusic();
        }
        else if (position < songInfos.size()) {
            mSongInfo = songInfos.get(position);
        }


        // Runs on every delivery of this event, not once per screen; the listener is added only
        // once and the timer is made once, so onDestroy stops the one there is.
        initData();
        if ("local".equals(musicFrom)) {
            if (null != song_source) {
                song_source.setText("本地音乐");
                ivSongSource.setImageResource(R.drawable.music_source_locall);
            }
            // The provider is kept in a global so sendUserBehavir can label uploads; the label
            // views are touched only when bound.
            MyConstants.musicProvider = "local";
        } else if ("xmly".equals(musicFrom)) {
            if (null != song_source) {
                song_source.setText("喜马拉雅");
                ivSongSource.setImageResource(R.drawable.music_source_xmly);
            }
            MyConstants.musicProvider = "xmly";
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d("---onNewIntent---:");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)// 默认ThreadMode是POSTING  MAIN main/UI线程
    // 事件处理函数，用于接收EventBus中的消息
    public void onShowVoiceMainEvent(ShowVoiceMainEvent showVoiceMainEvent) {
        LogUtils.d("---onShowVoiceMainEvent---" + showVoiceMainEvent.isShowVoiceMain());
        // Closes this screen when the event asks for the voice main view; an event carrying false
        // is ignored.
        if (showVoiceMainEvent.isShowVoiceMain()) {
            finish();
        }

    }

    /**
     * Builds a payload holding a single record and uploads it as JSON. The provider label comes
     * from MyConstants.musicProvider, which msgMusic sets; any other value leaves the provider
     * unset. The song name is sent in the artistName field.
     */
    private void sendUserBehavir(String artist, String songName, String album) {
        // Gson is created on the first upload and reused afterward.
        if (mGson == null) {
            mGson = new Gson();
        }
        UploadBehavirMusicFm behavirMusicFm = new UploadBehavirMusicFm();
        behavirMusicFm.setCatagray("bleapp_music_fm");
        UploadBehavirMusicFm.DataBean dataBean = new UploadBehavirMusicFm.DataBean();
        dataBean.setUserid(MyConstants.USER_ID);
        dataBean.setArtist(artist);
        dataBean.setArtistName(songName);
        dataBean.setAlbum(album);
        if ("local".equals(MyConstants.musicProvider)) {
            dataBean.setProvider("本地音乐");
        } else if ("xmly".equals(MyConstants.musicProvider)) {
            dataBean.setProvider("喜马拉雅音乐");
        }
        dataBean.setTimestamp(TimeUtils.getNowString());
        dataBean.setLat(MyConstants.USER_LAT);
        dataBean.setLng(MyConstants.USER_LNG);
        ArrayList<UploadBehavirMusicFm.DataBean> list = new ArrayList<>();
        list.add(dataBean);
        behavirMusicFm.setData(list);
        // The current time in milliseconds, as a string, is sent along with the token and the JSON
        // body.
        MyUtils.sendUserBehavior(this, MyConstants.USER_TOKEN, TimeUtils.getNowMills() + "", mGson.toJson(behavirMusicFm));
    }

    public void atemptOpen4GPlay() {
        // The dialog is shown on whatever activity is on top, which may not be this one. With no
        // top activity, no dialog appears and the player stays paused.
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity != null) {
            new AlertDialog.Builder(topActivity)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage("是否要开启4G在线播放？")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Storing the flag makes the check in onPlayerStart pass on later
                            // starts without Wi-Fi, so the prompt does not appear again; the
                            // resumed start itself goes through onPlayerStart to starPlayMusic.
                            SPUtils.getInstance("bleaudio").put("setting_media_playonline", true);
                            MusicManager.get().resumeMusic();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                // Cancel stops playback rather than leaving it paused. Because the
                                // dialog is not cancelable, back or an outside tap can't dismiss
                                // it, so one of the two buttons must be chosen.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //User clicked Cancel button
                                    MusicManager.get().stopMusic();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }
}
