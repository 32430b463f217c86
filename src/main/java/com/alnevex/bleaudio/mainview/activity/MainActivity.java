/*
 * Hosts the app's main screen, where a bottom radio bar switches seven fragments in one container
 * and a voice button or a wake event starts a DDS voice dialog. onCreate registers with EventBus,
 * binds BleConService, creates the DDS message observer and registers a broadcast receiver; the
 * fragments are built only once the five listed permissions are granted. onResume subscribes the
 * observer to DDS topics and enables wakeup. The observer's dm.output branch sorts each reply by
 * task number and either opens a screen at once or records a pending music command, which
 * sys.dialog.end then carries out. Static flags in MyConstants (isDialog, isBleConnected, isNav,
 * isReadWeather) are read and written by the click handlers, EventBus handlers and observer alike.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.aispeech.dui.dds.DDS;
import com.aispeech.dui.dds.agent.MessageObserver;
import com.aispeech.dui.dds.exceptions.DDSNotInitCompleteException;
import com.aispeech.dui.dds.update.DDSUpdateListener;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.dds.DDSService;
import com.alnevex.bleaudio.dds.ParseUtils;
import com.alnevex.bleaudio.mainview.entity.UploadBehavirVoiceAssit;
import com.alnevex.bleaudio.mainview.entity.XmlyDianTaiEnity;
import com.alnevex.bleaudio.mainview.fragment.BaseFragment;
import com.alnevex.bleaudio.mainview.fragment.BluetoothGuideFragment;
import com.alnevex.bleaudio.mainview.fragment.CallFragment;
import com.alnevex.bleaudio.mainview.fragment.DailFragment;
import com.alnevex.bleaudio.mainview.fragment.MapFragment;
import com.alnevex.bleaudio.mainview.fragment.MusicFragment;
import com.alnevex.bleaudio.mainview.fragment.SettingFragment;
import com.alnevex.bleaudio.mainview.fragment.VoiceMainFragment;
import com.alnevex.bleaudio.mainview.interfase.BackHandledInterface;
import com.alnevex.bleaudio.mainview.map.DuiVoiceSearchActivity;
import com.alnevex.bleaudio.mainview.msgevent.CacheEvent;
import com.alnevex.bleaudio.mainview.msgevent.JsonDuiData;
import com.alnevex.bleaudio.mainview.msgevent.MusicFromEvent;
import com.alnevex.bleaudio.mainview.msgevent.MusicIsPlayingEvent;
import com.alnevex.bleaudio.mainview.msgevent.ShowMusicEvent;
import com.alnevex.bleaudio.mainview.msgevent.ShowVoiceMainEvent;
import com.alnevex.bleaudio.mainview.msgevent.WeakUpEvent;
import com.alnevex.bleaudio.mainview.msgevent.XwResEvent;
import com.alnevex.bleaudio.mainview.music.utility.MediaUtil;
import com.alnevex.bleaudio.mainview.music.utility.ThreadPoolUtil;
import com.alnevex.bleaudio.mainview.service.BleConService;
import com.alnevex.bleaudio.mainview.view.RippleLayout;
import com.alnevex.bleaudio.mainview.view.RoundLightBarView;
import com.alnevex.bleaudio.utils.DataCleanManager;
import com.alnevex.bleaudio.utils.DialogHelper;
import com.alnevex.bleaudio.utils.MyConstants;
import com.alnevex.bleaudio.utils.MyUtils;
import com.lzx.musiclibrary.aidl.model.AlbumInfo;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.manager.MusicManager;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 整个应用的主view 包括蓝牙、导航、音乐、通话、设置
 */
public class MainActivity extends BaseActivity implements BackHandledInterface {

    private static final String TAG = "MainActivity";
    @BindView(R.id.iv_microphone)
    ImageView ivMicrophone;
    @BindView(R.id.ib_radio_voice)
    ImageButton ibRadioVoice;
    @BindView(R.id.rb_radio_map)
    RadioButton rbRadioMap;
    @BindView(R.id.rb_radio_phone)
    RadioButton rbRadioPhone;
    @BindView(R.id.rb_radio_music)
    RadioButton rbRadioMusic;
    @BindView(R.id.rb_radio_setting)
    RadioButton rbRadioSetting;
    @BindView(R.id.v_gray)
    TextView vGray;
    /**
     * beginSpeak clears this group's checked button when the guide fragment is shown instead of a
     * tab's fragment.
     */
    @BindView(R.id.rg_radio_navigation)
    public RadioGroup rgRadioNavigation;
    @BindView(R.id.rippleLayout)
    RippleLayout rippleLayout;
    @BindView(R.id.rl_speak_btn)
    AutoRelativeLayout rlSpeakBtn;
    @BindView(R.id.rl_main_layout)
    RelativeLayout rlMainLayout;
    @BindView(R.id.rlbv_progress)
    RoundLightBarView rlbvProgress;

    //蓝牙、地图、电话、音乐、设置
    public BluetoothGuideFragment bluetoothGuideFragment;
    /**
     * Each fragment stays null until initMainFragment runs, which may be after an asynchronous
     * permission grant.
     */
    private MapFragment mapFragment;
    private CallFragment callFragment;
    private DailFragment dailFragment;
    private MusicFragment musicFragment;
    private SettingFragment settingFragment;
    public VoiceMainFragment voiceMainFragment;


    private MainActivity mainActivity;
    /**
     * Holds whatever fragment last reported itself through setSelectedFragment.
     */
    private BaseFragment mFragment;
    /**
     * Set by dm.output when a reply carries a playback command. sys.dialog.end reads it, runs the
     * command named in voiceMusicContrl and clears it, so playback starts only after the dialog
     * closes.
     */
    private boolean attemptPlaying;
    Unbinder unbinder;
    Context mContext;
    private AudioManager mAudioManager;
    /**
     * Station list parsed from a task 3 reply, kept until sys.dialog.end passes it to
     * attmptPlayingMusic.
     */
    private XmlyDianTaiEnity enity;
    /**
     * Created on the first sys.dialog.start and reused afterwards; before that the end, output and
     * input branches send no broadcast.
     */
    private Intent varTextIntent;
    /**
     * Latest recognised or output text. It is passed on with JsonDuiData, the weather and search
     * intents and the behaviour uploads.
     */
    private String varText;
    /**
     * If getTotalCacheSize throws, the value from the previous click is posted, which is null on
     * the first click.
     */
    private String cacheSize;
    /**
     * The same five entries drive both the isGranted check and the request, and all must be
     * granted before fragments are built.
     */
    private String[] stringsPermission = {Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Set when a dialog starts with the wakeup.major reason and cleared by the next
     * sys.dialog.state message.
     */
    private boolean wakeUpMajor;
    /**
     * One instance is subscribed on every onResume and unsubscribed in onDestroy, so its fields
     * carry over between resumes.
     */
    private DuiMessageObserver mMessageObserver;
    /**
     * Holds one of startMusic, stopMusic, preMusic, nextMusic, localStart or xmlyStart. The empty
     * starting value matches no case, and it is read only while attemptPlaying is true.
     */
    private String voiceMusicContrl = "";
    /**
     * List order fixes the indices used elsewhere: 0 map, 1 call, 2 music, 3 setting, 4 voice
     * main, 5 bluetooth guide, 6 dial.
     */
    public ArrayList<Fragment> fragmentArrayList;
    public FragmentManager mSfm;
    /**
     * Static, so one dialog object is shared by every instance of this activity; it is created on
     * the first showDuiProDialog and reused afterwards.
     */
    private static ProgressDialog mDuiAlertDialog;
    /**
     * Created with the field so registerReceiver and unregisterReceiver get the same object.
     */
    private BluetoothConnectionReceiver bluetoothConnectionReceiver = new BluetoothConnectionReceiver();

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The bind has to follow setContentView, because ButterKnife finds the views in the layout
        // that was just inflated.
        ButterKnife.bind(this);
        mContext = this;
        // Registered before the fragments exist. Handlers that call showHide use fragmentArrayList
        // and the fragment fields, which only initMainFragment sets; until then they show nothing.
        EventBus.getDefault().register(this);//订阅

        // Either builds the fragments now or leaves that to the permission callback.
        initManiView();

        // Binding completes later, in onServiceConnected, so every write through bleConService
        // checks it for null first.
        initService();

        // The observer has to exist before onResume, which subscribes it.
        initDui();
        initRecord();
        // The receiver is registered after initRecord because its logging reads mAudioManager.
        // Only the custom init_complete action changes state (it re-enables wakeup); the three
        // platform actions are only logged.
        IntentFilter filter = new IntentFilter("alnevex.intent.action.init_complete");
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        registerReceiver(bluetoothConnectionReceiver, filter);


    }

    private void initRecord() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    private void initDui() {
        mMessageObserver = new DuiMessageObserver();
    }

    private void initService() {
        Intent intent = new Intent(mContext, BleConService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; onDestroy unbinds it.
        bindService(intent, bleServiceConnect, BIND_AUTO_CREATE);
    }

    private void initManiView() {
        LogUtils.d("-----initManiView---");
        MobclickAgent.openActivityDurationTrack(false);
        // When every permission is already held, the fragments are built synchronously; otherwise
        // they appear only after onGranted.
        if (PermissionUtils.isGranted(stringsPermission)) {
            initMainFragment();
        } else {
            requestMyPermissions();
        }

    }

    private void requestMyPermissions() {
        PermissionUtils.permission(stringsPermission)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final ShouldRequest shouldRequest) {
                        // The rationale dialog receives shouldRequest, so it decides whether the
                        // request goes ahead.
                        DialogHelper.showInitPermissionDialog("需要定位，获取通讯录", shouldRequest);
                        LogUtils.d("需要开启权限：" + shouldRequest);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {//权限已经被允许，
                        LogUtils.d("获取到权限：" + permissionsGranted);
                        // Fragments are built only on this path, which needs all requested
                        // permissions granted.
                        initMainFragment();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever,
                                         List<String> permissionsDenied) {//权限未被允许

                        // On denial nothing is built, so fragmentArrayList stays null and every
                        // showHide guard in this class skips.
                        if (!permissionsDeniedForever.isEmpty()) {
                        }

                        LogUtils.d(permissionsDeniedForever, permissionsDenied);
                    }
                })
                .theme(new PermissionUtils.ThemeCallback() {
                    @Override
                    public void onActivityCreate(Activity activity) {
                        // Makes the library's permission activity full screen, to match this
                        // screen.
                        ScreenUtils.setFullScreen(activity);
                    }
                })
                .request();

    }

    /**
     * 显示各个主页面的fragment
     */
    private void initMainFragment() {
        mSfm = getSupportFragmentManager();
        fragmentArrayList = new ArrayList<>();

        bluetoothGuideFragment = BluetoothGuideFragment.newInstance();
        mapFragment = MapFragment.newInstance();
        callFragment = CallFragment.newInstance();
        dailFragment = DailFragment.newInstance();
        musicFragment = MusicFragment.newInstance();
        settingFragment = SettingFragment.newInstance();
        voiceMainFragment = VoiceMainFragment.newInstance();

        // Adding in this order gives the indices that the 5 below and showHide(1, ...) in the
        // observer depend on.
        fragmentArrayList.add(mapFragment);
        fragmentArrayList.add(callFragment);
        fragmentArrayList.add(musicFragment);
        fragmentArrayList.add(settingFragment);
        fragmentArrayList.add(voiceMainFragment);
        fragmentArrayList.add(bluetoothGuideFragment);
        fragmentArrayList.add(dailFragment);
        // The last argument is the index to show, so index 5, bluetoothGuideFragment, starts
        // visible and the other six are added hidden.
        FragmentUtils.add(mSfm, fragmentArrayList, R.id.fl_radio_show, 5);
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        // Called through BackHandledInterface by a fragment announcing itself as the current one.
        this.mFragment = selectedFragment;
    }

    @OnClick({R.id.ib_radio_voice, R.id.rb_radio_map, R.id.rb_radio_music,
            R.id.rb_radio_setting, R.id.rb_radio_phone, R.id.iv_back, R.id.rl_speak_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ib_radio_voice:
                // The if/else below has no braces around it. It runs only when isClickAccepted returns
                // true; otherwise the click is dropped.
                if (MyUtils.isClickAccepted())
                    if (MyConstants.isDialog) {
                        // The flag is cleared here instead of waiting for sys.dialog.end, so the
                        // next click starts a new dialog straight away.
                        stopDialog();
                        MyConstants.isDialog = false;
                    } else {
                        beginSpeak();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("mode", "按钮点击唤醒");
                        // Event 0701 is also sent from the wake event handler and from
                        // sys.dialog.start with other mode values, which tells the three wake
                        // paths apart.
                        MobclickAgent.onEvent(this, "0701", map);
                    }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rb_radio_map:
                // Guarded because the fragments do not exist until permissions are granted.
                if (fragmentArrayList != null) FragmentUtils.showHide(mapFragment, fragmentArrayList);
                break;
            case R.id.rb_radio_music:
                if (fragmentArrayList != null) FragmentUtils.showHide(musicFragment, fragmentArrayList);
                break;
            case R.id.rb_radio_phone:
                if (fragmentArrayList != null) FragmentUtils.showHide(callFragment, fragmentArrayList);
                break;
            case R.id.rb_radio_setting:
                try {
                    // Measured again on every click on the settings tab.
                    cacheSize = DataCleanManager.getTotalCacheSize(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.d("cacheSize:" + cacheSize);
                // Posted sticky so that a subscriber registering later still gets the latest size.
                EventBus.getDefault().postSticky(new CacheEvent(cacheSize));
                if (fragmentArrayList != null) FragmentUtils.showHide(settingFragment, fragmentArrayList);

                break;
            case R.id.rl_speak_btn:
                // 在音频模式之间循环切换
                if (mAudioManager.getMode()==AudioManager.MODE_NORMAL){
                    mAudioManager.setMode(AudioManager.MODE_RINGTONE);
                }else if (mAudioManager.getMode()==AudioManager.MODE_RINGTONE){
                    mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }else if (mAudioManager.getMode()==AudioManager.MODE_IN_COMMUNICATION){
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                }

                // Logs SCO, speakerphone and mode after the change.
                LogUtils.d("mAudioManager："+mAudioManager.isBluetoothScoOn()+"|"+mAudioManager.isSpeakerphoneOn()+"|"+mAudioManager.getMode());
                break;
            default:
                break;
        }
    }

    void beginSpeak() {
        // MyConstants.isBleConnected is the gate; without a connection the user is shown the
        // Bluetooth guide and no dialog starts.
        if (MyConstants.isBleConnected) {

            weakUpRecord();
        } else {
            if (fragmentArrayList != null) FragmentUtils.showHide(bluetoothGuideFragment, fragmentArrayList);
            // Clearing the check leaves no tab selected while the guide is on screen.
            rgRadioNavigation.clearCheck();
        }
    }


    /**
     * eventbus 再主线程中接收消息
     *
     * @param showVoiceMainEvent 是否显示voicemainfragment
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowVoiceMainEvent(final ShowVoiceMainEvent showVoiceMainEvent) {
        // dm.output task 0 posts true; false brings back the Bluetooth guide.
        if (showVoiceMainEvent.isShowVoiceMain()) {
            if (fragmentArrayList != null) FragmentUtils.showHide(voiceMainFragment, fragmentArrayList);
        } else {
            if (fragmentArrayList != null) FragmentUtils.showHide(bluetoothGuideFragment, fragmentArrayList);
        }
    }

    /**
     * eventbus 再主线程中接收消息
     *
     * @param showMusicEvent 显示音乐fragment
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowMusicEvent(final ShowMusicEvent showMusicEvent) {
        // Sticky, so the register call in onCreate delivers the last ShowMusicEvent at once; that
        // delivery comes before initMainFragment, finds no list and shows nothing.
        if (showMusicEvent.isShowMusic()) {
            if (fragmentArrayList != null) FragmentUtils.showHide(musicFragment, fragmentArrayList);
        }
    }

    /**
     * eventbus 再主线程中接收消息
     *
     * @param event 唤醒主服务程序
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WeakUpEvent event) {
        LogUtils.d("开启录音");
        // The app is brought forward before anything else, so the dialog starts with this screen
        // visible.
        moveToFront();//将程序提到最前

        // True toggles like the voice button, with analytics and the BLE check in beginSpeak.
        // False starts a dialog directly, with neither. isDialog is not reset after stopDialog
        // here; sys.dialog.end or sys.dialog.error clears it.
        if (event.isWeakUpMainService()) {
            if (MyConstants.isDialog) {

                stopDialog();
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("mode", "方控唤醒");
                MobclickAgent.onEvent(this, "0701", map);
                beginSpeak();
            }

        } else {
            try {
                // If DDS is not initialised, the exception is only logged and no dialog starts.
                DDS.getInstance().getAgent().startDialog();
            } catch (DDSNotInitCompleteException e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * 将程序移到最前
     */
    protected void moveToFront() {
        // Below Honeycomb the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            // From Android 5.0 on, getRunningTasks returns only the caller's own tasks, so the
            // loop finds tasks of this package at most. Every matching task is moved, and the last
            // one moved ends up in front.
            List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(
                    Integer.MAX_VALUE);
            for (int i = 0; i < recentTasks.size(); i++) {
                Log.d("Executed app", "Application executed : "
                        + recentTasks.get(i).baseActivity.toShortString()
                        + "\t\t ID: " + recentTasks.get(i).id);
                // Tasks are matched on the package of their top activity.
                if (recentTasks.get(i).topActivity.getPackageName().equals(getPackageName()))
                    activityManager.moveTaskToFront(recentTasks.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
            }
        }
    }


    /**
     * 语音唤醒
     */
    private void weakUpRecord() {
        try {
            // Both branches that find DDS unusable restart it through restartDDS; the outer catch
            // only logs any other exception.
            if (DDS.getInstance().isInitComplete()) {
                try {
                    // avatarClick is the DDS entry point used for button and steering wake-ups
                    // alike.
                    DDS.getInstance().getAgent().avatarClick();
                } catch (DDSNotInitCompleteException e) {
                    e.printStackTrace();
                    restartDDS();
                }
            } else {
                ToastUtils.showShort("没有初始化");
                restartDDS();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Releases the current DDS instance before sending DDSService an intent with the start action.
     */
    void restartDDS() {
        DDS.getInstance().release();
        Intent i = new Intent(this, DDSService.class);
        i.setAction("start");
        startService(i);
    }

    /**
     * xmly尝试播放
     *
     * @param enity xmly播放列表
     */
    private void attmptPlayingMusic(XmlyDianTaiEnity enity) {
        // Clears the local music flag and resets the player before the new list is loaded, so the
        // local and this source do not overlap.
        MyConstants.isLocalMusicing = false;
        MusicManager.get().reset();
        MediaUtil.setXmlyDianTaiEnity(enity);
        // The lastMusicList marker voiceIn records that this list came from a voice request.
        MyConstants.lastMusicList = "voiceIn";
        List<SongInfo> mp3s = getMp3s(enity);//在mp3List加入歌曲
        // The sticky MusicFromEvent goes out before playback starts, so PlayingDetailActivity can
        // read the source, start index 0 and list when it subscribes.
        EventBus.getDefault().postSticky(new MusicFromEvent("xmly", 0, mp3s));
        // With empty content, mp3s is an empty list.
        MusicManager.get().playMusic(mp3s, 0);//开始播放音乐
        Intent intentPlayingDetailActivity = new Intent(this, PlayingDetailActivity.class);//进入PlayingDetailActivity
        startActivity(intentPlayingDetailActivity);
    }

    /**
     * 上传用户行为
     *
     * @param appName  sp下的app名
     * @param object   sp下的app关联的对象
     * @param recognisedText 语音识别结果
     */
    private void sendUserBehavir(String appName, String object, String recognisedText) {
        // Builds one data record holding user id, app name, object, recognised text, provider,
        // timestamp and coordinates from MyConstants, wrapped in a one-element list.
        UploadBehavirVoiceAssit uploadBehavirVoiceAssit = new UploadBehavirVoiceAssit();
        uploadBehavirVoiceAssit.setCatagray("bleapp_voice_asssit");
        UploadBehavirVoiceAssit.DataBean dataBean = new UploadBehavirVoiceAssit.DataBean();
        dataBean.setUserid(MyConstants.USER_ID);
        dataBean.setAppName(appName);
        dataBean.setObject(object);
        dataBean.setPrimitive(recognisedText);
        dataBean.setProvider("思必驰语音云");
        dataBean.setTimestamp(TimeUtils.getNowString());
        dataBean.setLat(MyConstants.USER_LAT);
        dataBean.setLng(MyConstants.USER_LNG);
        ArrayList<UploadBehavirVoiceAssit.DataBean> dataBeans = new ArrayList<>();
        dataBeans.add(dataBean);
        uploadBehavirVoiceAssit.setData(dataBeans);

        // The current millis string is passed as its own argument, apart from the formatted
        // timestamp inside the JSON body.
        MyUtils.sendUserBehavior(this, MyConstants.USER_TOKEN, TimeUtils.getNowMills() + "",
                mGson.toJson(uploadBehavirVoiceAssit));
    }


    /**
     * 发送广播
     *
     * @param action 广播名
     */
    private void sendBroadcast(String action) {
        // Overload resolution sends an Intent argument to Context.sendBroadcast(Intent), so the
        // call below does not recurse; the observer's calls with varTextIntent go there directly
        // too.
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);  //发送广播

    }

    void enableWakeup() {
        try {
            // Wakeup is enabled only while BLE is connected; otherwise disableWakeup runs, which
            // also stops any running dialog.
            if (MyConstants.isBleConnected) {
                DDS.getInstance().getAgent().getWakeupEngine().enableWakeup();
            } else {
                disableWakeup();
            }
        } catch (DDSNotInitCompleteException e) {
            e.printStackTrace();
        }
    }

    void disableWakeup() {
        try {
            // The dialog is stopped before the wakeup engine is disabled.
            DDS.getInstance().getAgent().stopDialog();
            DDS.getInstance().getAgent().getWakeupEngine().disableWakeup();
        } catch (DDSNotInitCompleteException e) {
            e.printStackTrace();
        }
    }

    void updateContacts() {
        try {
            // Phone rows come back sorted by phonebook_label, and only column 0, the display name,
            // is read.
            Cursor cursor = mContext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                            "phonebook_label",
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, "phonebook_label");
            ArrayList<String> contactNameList = new ArrayList<>();
            // The query gives one row per phone number, so a contact with two numbers adds its
            // name twice. With no rows, moveToFirst is false and an empty array is sent.
            if (cursor.moveToFirst()) {
                do {
                    String contactName = cursor.getString(0);
                    contactNameList.add(contactName);
                } while (cursor.moveToNext());
            }
            cursor.close();
            String[] contactNames = new String[contactNameList.size()];
            contactNameList.toArray(contactNames);
            // The names are pushed to the DDS vocabulary sys.联系人; this runs when the observer
            // receives sys.query.contacts.
            DDS.getInstance().getAgent().updateVocab("sys.联系人", contactNames, true);
            LogUtils.e("sys.联系人 调用完毕 ");
        } catch (DDSNotInitCompleteException e) {
            e.printStackTrace();
            LogUtils.e("sys.联系人 = " + e.getMessage());
        }
    }

    private void stopService() {
        // BleConService is stopped only if it is running (onDestroy has unbound it). DDSService is
        // stopped in any case.
        if (ServiceUtils.isServiceRunning(BleConService.class)) {
            ServiceUtils.stopService(BleConService.class);
        }
        ServiceUtils.stopService(DDSService.class);
        LogUtils.d("---stopService---");
    }

    private void stopDialog() {
        try {
            // isDialog is left alone here; the caller or the sys.dialog.end and sys.dialog.error
            // messages reset it.
            DDS.getInstance().getAgent().stopDialog();
        } catch (DDSNotInitCompleteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the check for a DDS resource update repeats each time the
        // activity becomes visible.
        updateDDS();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("---MainActivity---onResume");
        try {
            // The observer receives only the topics listed here. A topic handled in onMessage but
            // missing from this list never arrives, and topics listed but without a case are only
            // logged.
            DDS.getInstance().getAgent().subscribe(new String[]{
                    "sys.wakeup.result",      // 唤醒
                    "sys.dialog.continue",    // 多轮
                    "sys.vad.begin",          // vad begin
                    "sys.vad.end",            // vad end
                    "sys.dialog.start",       // dialog start
                    "sys.dialog.end",         // dialog end
                    "sys.dialog.error",       // dialog error
                    "sys.resource.updated",   // resource update
                    "sys.dialog.state",       // dialog state
                    "context.output.text",       // ui text
                    "context.input.text",       // asr text
                    "avatar.silence",     // idle
                    "avatar.listening",   // listening
                    "avatar.understanding",   // understanding
                    "avatar.speaking",    // speaking
                    "context.widget.content", // content
                    "context.widget.list",    // list
                    "context.widget.web",    // web
                    "context.widget.media",   //media
                    "sys.upload.result",
                    "nlu.output",        // nuloutput
                    "dm.output",     // dmoutput
                    "sys.query.contacts",  // 通讯录
                    "command://alnevex.nav.list",
                    "command://alnevex.music.local",
            }, mMessageObserver);
            // Called after subscribing, so wakeup results already reach the observer.
            enableWakeup();
        } catch (Exception e) {
            ToastUtils.showShort("语音初始化失败，请重启");
            e.printStackTrace();
        }

        MobclickAgent.onResume(this);

    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The cleanup runs in reverse order of setup: DDS observer and wakeup, BLE binding,
        // receiver, services, EventBus.
        DDS.getInstance().getAgent().unSubscribe(mMessageObserver);
        disableWakeup();
        // Unbinding first means BleConService has no binding left from this activity when
        // stopService stops it.
        unbindService(bleServiceConnect);
        unregisterReceiver(bluetoothConnectionReceiver);
        // MyConstants.isIninSbc is reset before the services stop.
        MyConstants.isIninSbc = false;
        stopService();
        EventBus.getDefault().unregister(this);
        ScreenUtils.getSleepDuration();
        LogUtils.d("---mainActivity---onDestroy---");

        // 退出应用程序时，结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * update 语音数据
     */
    public void updateDDS() {
        try {
            // The listener methods that touch the dialog go through runOnUiThread, so they can be
            // invoked from any thread.
            DDS.getInstance().getUpdater().update(new DDSUpdateListener() {

                @Override
                public void onUpdateFound(String detail) {
                    LogUtils.d("---onUpdateFound---");
                    try {
                        // The spoken notice is attempted first; if DDS is not initialised, only
                        // the dialog is shown.
                        DDS.getInstance().getAgent().getTTSEngine().speak("正在为您加载语音资源包，请稍后", 1,
                                "100", 3);
                    } catch (DDSNotInitCompleteException e) {
                        e.printStackTrace();
                    }
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            showDuiProDialog();
                        }
                    });
                }

                @Override
                public void onUpdateFinish() {
                    LogUtils.d("---onUpdateFinish---");
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (mDuiAlertDialog != null) {
                                // Dismissed only here; onError just logs, so the dialog is closed
                                // only by this callback.
                                mDuiAlertDialog.dismiss();
                            }
                            // After a finished update the app is relaunched through
                            // MyUtils.relaunchApp.
                            MyUtils.relaunchApp(MainActivity.this);
                        }
                    });
                }

                @Override
                public void onDownloadProgress(final float progress) {
                    LogUtils.d("---onDownloadProgress--- :" + progress);
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (mDuiAlertDialog != null) {
                                // The cast truncates, so a progress of 42.7 is shown as 正在加载:42%.
                                mDuiAlertDialog.setMessage("正在加载:" + (int) progress + "%");
                            }
                        }
                    });
                }

                @Override
                public void onError(int what, String error) {
                    LogUtils.d("onError :" + what + ", error: " + error);
                }

                @Override
                public void onUpgrade(String version) {
                    LogUtils.d("---onUpgrade--- :" + version);
                }
            });
        } catch (DDSNotInitCompleteException e) {
            e.printStackTrace();
            LogUtils.e(e.getCause() + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.getCause() + e.getMessage());
        }

    }

    public void showDuiProDialog() {
        // The static dialog is reused, and its title and message are reset each time, because
        // onDownloadProgress may have replaced the message.
        if (mDuiAlertDialog == null) {
            mDuiAlertDialog = new ProgressDialog(mContext);
        }
        mDuiAlertDialog.setTitle("加载中");
        mDuiAlertDialog.setMessage("正在加载语音数据，请稍后！");
        // Not cancelable and indeterminate, so only onUpdateFinish removes it.
        mDuiAlertDialog.setCancelable(false);
        mDuiAlertDialog.setIndeterminate(true);
        mDuiAlertDialog.show();
    }

    private List<SongInfo> getMp3s(XmlyDianTaiEnity mAlbums) {
        List<SongInfo> mMusicList = new ArrayList<>();
        // A null entity or null content gives an empty list.
        if (mAlbums != null && mAlbums.getContent() != null) {
            for (int i = 0; i < mAlbums.getContent().size(); i++) {
                XmlyDianTaiEnity.Content tracks = mAlbums.getContent().get(i);
                SongInfo mp3Info = new SongInfo();
                // The song id is the list index as a string, so the third track gets the id 2.
                mp3Info.setSongId("" + i);
                mp3Info.setSongUrl(tracks.getLinkUrl());
                AlbumInfo albumInfo = new AlbumInfo();
                // The cover image goes into a new AlbumInfo, while subtitle and title become
                // artist and song name.
                albumInfo.setAlbumCover(tracks.getImageUrl());
                mp3Info.setArtist(tracks.getSubTitle());
                mp3Info.setSongName(tracks.getTitle());
                mp3Info.setAlbumInfo(albumInfo);
                mMusicList.add(mp3Info);
            }
        }
        return mMusicList;
    }

    /**
     * 蓝牙绑定
     */
    private BleConService.BleConServer bleConService;
    /**
     * onServiceDisconnected fires when the service connection is lost unexpectedly, not on
     * unbindService, so the field keeps its value after onDestroy unbinds.
     */
    private ServiceConnection bleServiceConnect = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast needs the service to return a BleConServer binder from its own process.
            bleConService = (BleConService.BleConServer) service;// 服务连接

        }

        public void onServiceDisconnected(ComponentName className) {
            bleConService = null;
        }
    };

    class DuiMessageObserver implements MessageObserver {
        /**
         * Collects text fragments of one utterance; it is cleared at the first var after an eof
         * and again at each eof.
         */
        private StringBuilder mInputText = new StringBuilder();
        /**
         * True at the start and again after every final result, so the first partial result of the
         * next utterance resets the buffer.
         */
        private boolean isFirstVar = true;

        @SuppressLint("MissingPermission")
        @Override
        public void onMessage(String message, String data) {
            // Every message is logged with its payload, including topics that match no case below.
            Log.e(TAG, "------message------- : " + message + " data : " + data);
            switch (message) { // 处理消息
                case "sys.wakeup.result": // 唤醒成功
                    LogUtils.d("---sys.wakeup.result = " + data);

                    break;
                case "sys.dialog.continue": // 多轮对话开始
                    break;
                case "sys.vad.begin": // 识别引擎检测到用户开始说话
                    break;
                case "sys.vad.end": // 识别引擎检测到用户停止说话
                    break;
                case "sys.dialog.start": // 会话开始
                    LogUtils.d("---sys.dialog.start---开始录音:" + data);
                    // Set here and cleared by sys.dialog.end, sys.dialog.error and the voice
                    // button.
                    MyConstants.isDialog = true;
                    // Exact string comparison: the payload must be exactly
                    // {"reason":"wakeup.major"}, so any extra field or spacing means no analytics
                    // event.
                    if (data.equals("{\"reason\":\"wakeup.major\"}")) {
                        wakeUpMajor = true;
                        HashMap<String, String> map = new HashMap<>();
                        map.put("mode", "语音唤醒");
                        MobclickAgent.onEvent(MainActivity.this, "0701", map);
                    }

                    if (varTextIntent == null) {
                        varTextIntent = new Intent();
                    }
                    varTextIntent.setAction("broadcast_var_text");
                    // At start the broadcast carries empty text with the flag false;
                    // sys.dialog.end sends the flag true and keeps the last text.
                    varTextIntent.putExtra("action_vars_text", "");
                    varTextIntent.putExtra("action_vars_text_show_hide", false);
                    sendBroadcast(varTextIntent);

                    // Written only while the BLE service is bound.
                    if (bleConService != null) bleConService.write("CMD:ACTIVE");
                    // Logs the music stream volume when each dialog starts.
                    LogUtils.d("音量大小：" + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

                    break;
                case "sys.dialog.end": // 会话结束
                    LogUtils.d("---sys.dialog.end---结束录音");
                    // Skipped if no dialog has ever started, because the intent is created only in
                    // sys.dialog.start.
                    if (varTextIntent != null) {
                        varTextIntent.setAction("broadcast_var_text");
                        varTextIntent.putExtra("action_vars_text_show_hide", true);
                        sendBroadcast(varTextIntent);
                    }
                    MyConstants.isDialog = false;
                    // WeatherActivity and DuiVoiceSearchActivity, opened by dm.output tasks 2 and
                    // 4, are finished when the dialog that opened them ends.
                    if (MyConstants.isReadWeather) {
                        MyConstants.isReadWeather = false;
                        ActivityUtils.finishActivity(WeatherActivity.class);
                    }
                    if (MyConstants.isNav) {
                        MyConstants.isNav = false;
                        ActivityUtils.finishActivity(DuiVoiceSearchActivity.class);
                    }
                    // CMD:EXIT matches the CMD:ACTIVE written at dialog start, again only while
                    // the service is bound.
                    if (bleConService != null) bleConService.write("CMD:EXIT");

                    // Pending commands from dm.output run here, after the dialog closes, and the
                    // flag is cleared first so each command runs once.
                    if (attemptPlaying) {

                        attemptPlaying = false;

                        LogUtils.d("---语音播放控制--" + voiceMusicContrl);

                        switch (voiceMusicContrl) {

                            case "startMusic":
                                // A paused player resumes where it stopped; otherwise the local
                                // list is played from MediaUtil.positionToPlay.
                                if (MusicManager.isPaused()) {
                                    MusicManager.get().resumeMusic();
                                } else {
                                    // The device's songs are loaded through getSongInfos only when
                                    // the list is empty.
                                    if (MediaUtil.getmMusicList().size() <= 0) {
                                        MediaUtil.setmMusicList(MediaUtil.getSongInfos(mContext));
                                    }

                                    MyConstants.isLocalMusicing = true;
                                    // The sticky source event goes out before playMusic, so
                                    // PlayingDetailActivity sees local as the source.
                                    EventBus.getDefault().postSticky(new MusicFromEvent("local", MediaUtil.positionToPlay,
                                            MediaUtil.getmMusicList()));
                                    MusicManager.get().playMusic(MediaUtil.getmMusicList(), MediaUtil.positionToPlay);
                                    Intent intentPlayingDetailActivity = new Intent(MainActivity.this, PlayingDetailActivity.class);
                                    MainActivity.this.startActivity(intentPlayingDetailActivity);
                                }
                                break;
                            // Unlike startMusic, the paused state is ignored, so the local list
                            // always restarts from positionToPlay.
                            case "localStart":
                                if (MediaUtil.getmMusicList().size() <= 0) {
                                    MediaUtil.setmMusicList(MediaUtil.getSongInfos(mContext));
                                }

                                MyConstants.isLocalMusicing = true;
                                EventBus.getDefault().postSticky(new MusicFromEvent("local", MediaUtil.positionToPlay,
                                        MediaUtil.getmMusicList()));
                                MusicManager.get().playMusic(MediaUtil.getmMusicList(), MediaUtil.positionToPlay);
                                Intent intentPlayingDetailActivity = new Intent(MainActivity.this, PlayingDetailActivity.class);
                                MainActivity.this.startActivity(intentPlayingDetailActivity);
                                break;
                            case "xmlyStart":
                                // Uses the entity saved by the task 3 branch of dm.output.
                                attmptPlayingMusic(enity);
                                break;
                            case "nextMusic":
                                MusicManager.get().playNext();
                                // The playing state is posted as true straight after the skip,
                                // without waiting for the player.
                                EventBus.getDefault().post(new MusicIsPlayingEvent(true));
                                break;
                            case "preMusic":
                                MusicManager.get().playPre();
                                EventBus.getDefault().post(new MusicIsPlayingEvent(true));
                                break;
                            case "pauseMusic":
                                // Runs on a pool thread: after 300 ms it posts a not-playing event
                                // and then pauses; stopMusic below does the same.
                                ThreadPoolUtil.getInstance().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(300);
                                            EventBus.getDefault().post(new MusicIsPlayingEvent(false));
                                            MusicManager.get().pauseMusic();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });


                                break;
                            case "stopMusic":
                                ThreadPoolUtil.getInstance().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(300);
                                            EventBus.getDefault().post(new MusicIsPlayingEvent(false));
                                            MusicManager.get().pauseMusic();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                break;


                        }
                    }

                    break;
                case "sys.dialog.error": // 会话错误
                    // An error clears isDialog only; no end broadcast, CMD:EXIT or pending command
                    // follows.
                    MyConstants.isDialog = false;
                    break;
                case "sys.resource.updated":
                    break;
                case "sys.dialog.state": // 会话状态
                    if (wakeUpMajor) {
                        wakeUpMajor = false;

                    }
                    break;
                case "context.output.text": // ui tex
                    String txt = "";
                    try {
                        // If parsing fails, txt stays empty, so no navigation event is posted and
                        // empty text is broadcast.
                        JSONObject jo = new JSONObject(data);
                        txt = jo.optString("text", "");
                        LogUtils.e("context.output.text = " + jo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only these nine exact phrases, for page, item one to five, cancel and exit
                    // navigation, are forwarded as list control; any other output text is only
                    // shown.
                    if (txt.equals("下一页") || txt.equals("上一页") ||
                            txt.equals("第一个") || txt.equals("第二个") ||
                            txt.equals("第三个") || txt.equals("第四个") ||
                            txt.equals("第五个") || txt.equals("取消") || txt.equals("退出导航")) {
                        EventBus.getDefault().post(new XwResEvent("导航列表控制", txt));
                    }
                    // The output text replaces any recognised text in varText.
                    varText = txt;
                    if (varTextIntent != null) {
                        varTextIntent.putExtra("action_vars_text", varText);
                        varTextIntent.putExtra("action_vars_text_show_hide", false);
                        sendBroadcast(varTextIntent);
                    }
                    break;

                case "context.input.text": // asr 显示
                    try {
                        JSONObject jo = new JSONObject(data);
                        LogUtils.e("ch_context.input.text = " + data);
                        // Only the var key updates varText. For example, var ab then var abc then
                        // text abc with eof 1 leaves varText abc, and the buffer collects abc and
                        // is then cleared.
                        if (jo.has("var")) {
                            varText = jo.optString("var", "");
                            if (isFirstVar) {
                                isFirstVar = false;
                                mInputText.delete(0, mInputText.length());
                            }
                        }
                        if (jo.has("text")) {
                            String text = jo.optString("text", "");
                            mInputText.append(text);
                        }
                        // Any non-zero eof counts as final, and a missing eof reads as 0.
                        boolean isFinal = jo.optInt("eof", 0) != 0;
                        if (isFinal) {
                            if (!TextUtils.isEmpty(mInputText)) {
                                mInputText.delete(0, mInputText.length());
                            }
                            isFirstVar = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (varTextIntent != null) {
                        varTextIntent.putExtra("action_vars_text", varText);
                        varTextIntent.putExtra("action_vars_text_show_hide", false);
                        sendBroadcast(varTextIntent);
                    }
                    break;

                case "avatar.silence":
                    break;
                case "avatar.listening":
                    break;
                case "avatar.understanding":
                    break;
                case "avatar.speaking":
                    break;
                case "context.widget.content": // UI技能内容显示
                    break;

                case "context.widget.list":
                    LogUtils.e("context.widget.list = " + data);
                    break;

                case "sys.query.contacts":
                    updateContacts();
                    break;
                case "sys.upload.result":
                    // Logged as a contacts update for any upload result payload.
                    LogUtils.e("sys.联系人 = 联系人更新成功");
                    break;

                case "context.widget.web":
                    break;

                case "nlu.output": //nlu

                    LogUtils.e("nlu.output = " + data);

                    break;
                case "dm.output": //dm
                    LogUtils.e("dm.output = " + data);
                    // ParseUtils picks a task number from the reply; 0 to 7 have branches and any
                    // other value falls to default.
                    int task = ParseUtils.getTask(data);//获取task

                    switch (task) {
                        case 0:
                            int duiVoiceId = ParseUtils.getDMIntent(data);
                            // Only intent id 1 acts; it shows voiceMainFragment through
                            // onShowVoiceMainEvent.
                            if (duiVoiceId == 1) {
                                EventBus.getDefault().post(new ShowVoiceMainEvent(true));
                            }
                            break;
                        case 1:
                            // Posted sticky so the shown fragment gets the data even if it
                            // subscribes later; index 1 in fragmentArrayList is callFragment.
                            EventBus.getDefault().postSticky(new JsonDuiData(data, varText));
                            if (fragmentArrayList != null) FragmentUtils.showHide(1, fragmentArrayList);
                            break;
                        case 2://天气
                            // The flag lets sys.dialog.end close the weather screen.
                            MyConstants.isReadWeather = true;
                            Intent intent = new Intent(mContext, WeatherActivity.class);
                            intent.putExtra("weatherData", data);
                            intent.putExtra("varText", varText);
                            startActivity(intent);
                            break;
                        case 3://喜马拉雅电台
                            enity = ParseUtils.getXmlyDianTaiEnity(data);
                            // Playback is scheduled only when content is present; it starts at
                            // dialog end as xmlyStart.
                            if (enity.getContent() != null) {
                                MobclickAgent.onEvent(MainActivity.this, "0705");
                                sendUserBehavir("在线电台", "喜马拉雅", varText);
                                attemptPlaying = true;
                                voiceMusicContrl = "xmlyStart";
                            }


                            break;

                        case 4://导航搜索

                            LogUtils.d("duiVoiceRs:" + data);

                            // The flag lets sys.dialog.end close the search screen; the data is
                            // posted sticky after the activity starts so it can still pick it up.
                            MyConstants.isNav = true;
                            Intent intentDuiVoiceSearchActivity = new Intent(MainActivity.this, DuiVoiceSearchActivity.class);
                            intentDuiVoiceSearchActivity.putExtra("voiceSearchNav", varText);
                            startActivity(intentDuiVoiceSearchActivity);
                            EventBus.getDefault().postSticky(new JsonDuiData(data, varText));
                            break;
                        case 5:
                            // A plain post reaches only subscribers registered at this moment.
                            EventBus.getDefault().post(new JsonDuiData(data, varText));
                            break;
                        case 6:
                            String musicIntent = ParseUtils.getVdmIntent(data);
                            // Playback intents are deferred to dialog end. Mute and volume intents
                            // are written to the BLE service at once; for example 下一曲 becomes
                            // nextMusic and runs playNext at dialog end. An unknown intent does
                            // nothing.
                            if ("开始歌曲".equals(musicIntent)) {
                                attemptPlaying = true;
                                voiceMusicContrl = "startMusic";
                            } else if ("暂停歌曲".equals(musicIntent)) {
                                attemptPlaying = true;
                                voiceMusicContrl = "stopMusic";
                            } else if ("上一曲".equals(musicIntent)) {
                                attemptPlaying = true;
                                voiceMusicContrl = "preMusic";
                            } else if ("下一曲".equals(musicIntent)) {
                                attemptPlaying = true;
                                voiceMusicContrl = "nextMusic";
                            } else if ("静音".equals(musicIntent)) {
                                if (bleConService != null) bleConService.write("CMD:MUTE");

                            } else if ("取消静音".equals(musicIntent)) {
                                if (bleConService != null) bleConService.write("CMD:UNMUTE");
                            } else if ("增大声音".equals(musicIntent)) {

                                if (bleConService != null) bleConService.write("CMD:VOL_UP");
                            } else if ("降低声音".equals(musicIntent)) {
                                if (bleConService != null) bleConService.write("CMD:VOL_DN");

                            }

                            break;
                        case 7:
                            String localMusic = ParseUtils.getVdmIntent(data);
                            if ("播放本地音乐".equals(localMusic)) {
                                attemptPlaying = true;
                                voiceMusicContrl = "localStart";
                            }
                            break;

                        default:
                            LogUtils.e("dm.output = " + "");
                            // Unhandled tasks are counted as analytics event 0707 and uploaded
                            // with varText as both object and recognised text.
                            MobclickAgent.onEvent(mContext, "0707");
                            sendUserBehavir("其他", varText, varText);
                            break;
                    }

                    break;

            }
        }

    }

    //-----------------工具
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    /**
     * Fetched the first time a notification is built on Android O or later.
     */
    private NotificationManager notificationManager = null;
    /**
     * Makes sure the channel is created only once for each activity instance.
     */
    boolean isCreateChannel = false;

    @SuppressLint("NewApi")
    public Notification buildNotification() {

        Notification.Builder builder = null;
        Notification notification = null;
        //获取一个Notification构造器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = getPackageName();
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);//是否开启指示灯
                notificationChannel.setLightColor(Color.BLUE);//指示灯颜色
                notificationChannel.setShowBadge(true);//是否在桌面图标上显示角标
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        // The notification tells the user that location is off and asks them to turn it on.
        builder.setSmallIcon(R.drawable.app_icon)
                .setContentTitle("定位未开启")
                .setContentText("请手动打开定位服务")
                .setWhen(System.currentTimeMillis());
        // build() exists from Jelly Bean on; older releases use getNotification. The result is
        // returned, not posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }

    public class BluetoothConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // enableWakeup still requires MyConstants.isBleConnected, so this broadcast only
            // re-enables wakeup while BLE is connected.
            if ("alnevex.intent.action.init_complete".equals(intent.getAction())) {
                enableWakeup();
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                // The -1 default for a missing extra matches neither state.
                if (connectionState == BluetoothAdapter.STATE_CONNECTED) {
                    LogUtils.d("-11--ACTION_CONNECTION_STATE_CHANGED--STATE_CONNECTED--mAudioManager" + mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
                } else if (connectionState == BluetoothAdapter.STATE_DISCONNECTED) {
                    LogUtils.d("--22-ACTION_CONNECTION_STATE_CHANGED--STATE_DISCONNECTED--mAudioManager" + mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // Other adapter states, and the -1 default for a missing extra, are ignored.
                if (adapterState == BluetoothAdapter.STATE_TURNING_OFF || adapterState == BluetoothAdapter.STATE_ON) {
                    LogUtils.d("--33-ACTION_STATE_CHANGED--mAudioManager" + mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
                }
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                // States other than these three, including SCO_AUDIO_STATE_ERROR and the -1
                // default, are not logged.
                if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    LogUtils.d("--44-STATE_DISCONNECTED--mAudioManager" + mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
                } else if (state == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                    LogUtils.d("--55-STATE_CONNECTING--mAudioManager" + mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
                } else if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    LogUtils.d("--66-1STATE_CONNECTED--mAudioManager" + mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
                }
            }

        }
    }
}
