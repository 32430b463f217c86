/*
 * Runs MainActivity under Robolectric and checks its pages, its voice popup, the commands it
 * writes to the headset, the activities it starts and the records it sends to the server. setUp
 * starts the voice engine through TestSupport, creates BleConService and registers its binder, so
 * the activity's bind to that component connects. Each test calls start to build the activity,
 * then drives it with taps and with cloud(), which waits until the agent and the main looper have
 * handled each message. The results are read back through shown(), popup(), started(), written()
 * and the shared events list. Static MyConstants flags and EventBus sticky events live across
 * tests, so setUp resets them before anything else runs.
 */
package com.alnevex.bleaudio.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aispeech.dui.dds.DDS;
import com.aispeech.dui.dds.agent.Agent;
import com.aispeech.dui.dds.agent.MessageObserver;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.TestSupport;
import com.alnevex.bleaudio.account.Accounts;
import com.alnevex.bleaudio.dds.DDSService;
import com.alnevex.bleaudio.mainview.activity.MainActivity;
import com.alnevex.bleaudio.mainview.activity.WeatherActivity;
import com.alnevex.bleaudio.mainview.msgevent.JsonDuiData;
import com.alnevex.bleaudio.mainview.msgevent.MusicFromEvent;
import com.alnevex.bleaudio.mainview.msgevent.MusicIsPlayingEvent;
import com.alnevex.bleaudio.mainview.msgevent.UpdateUserNameEvent;
import com.alnevex.bleaudio.mainview.music.utility.MediaUtil;
import com.alnevex.bleaudio.mainview.setting.SettingItem;
import com.alnevex.bleaudio.mainview.msgevent.BleDeviceEvent;
import com.alnevex.bleaudio.mainview.msgevent.WeakUpEvent;
import com.alnevex.bleaudio.mainview.msgevent.XwResEvent;
import com.alnevex.bleaudio.mainview.service.BleConService;
import com.alnevex.bleaudio.utils.MyConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.manager.MusicManager;
import com.lzy.okgo.OkGo;
import com.clj.fastble.data.BleDevice;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Dispatcher;

import static android.Manifest.permission.*;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static com.alnevex.bleaudio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity started directly (it sits behind the voice licence), the voice stand-in initialised as DDSService does it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    Application app;
    /**
     * Null until a test calls start; tearDown only destroys the activity when one was built.
     */
    ActivityController<MainActivity> mc;
    MainActivity a;
    /**
     * Created in setUp before the activity exists, so the binder it returns is ready when
     * MainActivity binds.
     */
    ServiceController<BleConService> sc;
    /**
     * dev and gatt are set only by link(); written() reads from gatt, so headset commands can only
     * be checked after link().
     */
    BluetoothDevice dev;
    BluetoothGatt gatt;
    /** Everything posted on EventBus, and the cloud messages the test observer saw. */
    final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * waitFor polls this flag while the agent's observer sets it, possibly from another thread, so
     * it is volatile so the poll sees the write.
     */
    volatile boolean flushed;
    /**
     * Subscribed in setUp to the flush marker and "sys.upload.result" only. The marker just raises
     * the flag. Any other payload is kept as its raw data string, which is how the contacts upload
     * result reaches events.
     */
    final MessageObserver observer = (m, d) -> {
        if (m.equals("test.flush")) flushed = true;
        else events.add(d);
    };

    /**
     * Order matters. Sticky events and static flags are cleared before the engine starts. The
     * observer is subscribed before any test sends cloud messages, and the service binder is
     * registered before start binds to it.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The default EventBus is a process-wide singleton, so sticky events such as
        // MusicFromEvent or JsonDuiData from an earlier test would otherwise still be there.
        EventBus.getDefault().removeAllStickyEvents();
        MyConstants.isDialog = MyConstants.isBleConnected = MyConstants.scoStatue = MyConstants.isLongLight = false;
        MyConstants.USER_HEAD_PATH = MyConstants.USER_FACE_IMAGE = null;
        // A fresh token per test, so each serverLog pattern built on "BEHAVIOR " plus the token
        // only matches records from this test.
        MyConstants.USER_TOKEN = "main-" + System.nanoTime();
        TestSupport.startVoiceEngine();
        DDS.getInstance().getAgent().subscribe(new String[]{"test.flush", "sys.upload.result"}, observer);
        sc = Robolectric.buildService(BleConService.class).create();
        // Any later bindService for BleConService gets sc's own binder, as if the real service had
        // been started.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleConService.class), sc.get().onBind(null));
        // Registered last so onEvent collects everything posted from here on into events.
        EventBus.getDefault().register(this);
    }

    /**
     * The closing test destroys the activity itself, which is why isDestroyed is checked before
     * destroying it again.
     */
    @After
    public void tearDown() {
        if (mc != null && !a.isDestroyed()) mc.pause().stop().destroy();
        sc.destroy();
        DDS.getInstance().getAgent().unSubscribe(observer);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void startAsksPermissionsThenAddsSevenPagesShowingGuide() {
        // The values -1 and 0 are the platform's PERMISSION_DENIED and PERMISSION_GRANTED. The
        // refused run comes first, and the second run destroys that activity before building a new
        // one.
        for (int grant : new int[]{-1, 0}) {
            if (mc != null) mc.destroy();
            start(false);
            // start(false) grants nothing, so the activity launches the utility library's
            // permission activity; building it and giving it results finishes the request.
            Intent ask = shadowOf(app).getNextStartedActivity();
            assertEquals(PermissionUtils.PermissionActivity.class.getName(), ask.getComponent().getClassName());
            Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, ask).setup().get()
                    .onRequestPermissionsResult(1, PERMS, new int[]{grant, grant, grant, grant, grant});
            idle();
            // The pages list is only filled once every permission is granted.
            assertEquals(grant == 0, a.fragmentArrayList != null); // refused: no pages
            if (grant != 0) { // so a tab or the headset key finds none to show
                click(R.id.rb_radio_map);
                EventBus.getDefault().post(new WeakUpEvent(true));
            }
        }
        List<String> names = new ArrayList<>();
        for (Fragment f : a.fragmentArrayList) names.add(f.getClass().getSimpleName());
        assertEquals(Arrays.asList("MapFragment", "CallFragment", "MusicFragment", "SettingFragment", "VoiceMainFragment",
                "BluetoothGuideFragment", "DailFragment"), names);
        // Index 5 of the list above is BluetoothGuideFragment, the page shown at start when no
        // headset is linked.
        assertEquals(5, shown());
        // Shows that start bound BleConService.
        assertTrue(shadowOf(app).getBoundServiceConnections().size() > 0);
    }

    @Test
    public void tabsSwitchPages() {
        start(true);
        // Each pair holds a bottom radio button id and the fragmentArrayList index it must show.
        int[][] tabs = {{R.id.rb_radio_map, 0}, {R.id.rb_radio_phone, 1}, {R.id.rb_radio_music, 2}, {R.id.rb_radio_setting, 3}};
        for (int[] t : tabs) {
            click(t[0]);
            assertEquals(t[1], shown());
        }
    }

    @Test
    public void voiceButtonShowsGuideWithoutHeadsetElseRunsDialog() throws Exception {
        start(true);
        click(R.id.rb_radio_music);
        // With no headset the voice button falls back to the guide page (index 5), clears the
        // radio group and opens no popup.
        click(R.id.ib_radio_voice);
        assertEquals(5, shown());
        assertEquals(-1, a.rgRadioNavigation.getCheckedRadioButtonId());
        assertNull(popup());
        link();
        Thread.sleep(1000); // MyUtils.isClickAccepted takes one press a second
        click(R.id.ib_radio_voice);
        // Once linked, the press both writes CMD:ACTIVE to the headset and opens the popup with
        // empty text.
        TestSupport.waitFor(() -> "CMD:ACTIVE".equals(written()) && "".equals(popup()));
        cloud("context.input.text", "{\"var\":\"导航去重庆北站\",\"eof\":1}");
        assertEquals("导航去重庆北站", popup());
        cloud("context.output.text", "{\"text\":\"下一页\"}");
        assertEquals("下一页", popup());
        // The output text "下一页" is also turned into an XwResEvent whose task and content are
        // checked together below.
        XwResEvent x = (XwResEvent) events.stream().filter(e -> e instanceof XwResEvent).findFirst().get();
        assertEquals("导航列表控制 下一页", x.getTask() + " " + x.getContent());
        cloud("sys.dialog.end", "{}");
        assertEquals("CMD:EXIT", written());
        assertNull(popup());
        // the headset's wake key toggles a dialog
        for (String cmd : new String[]{"CMD:ACTIVE", "CMD:EXIT"}) {
            // The headset wake key posts WeakUpEvent. The first post starts a dialog (CMD:ACTIVE)
            // and the second ends it (CMD:EXIT). flush lets the voice callbacks run before each
            // check.
            EventBus.getDefault().post(new WeakUpEvent(true));
            flush();
            assertEquals(cmd, written());
        }
    }

    @Test
    public void task0ShowsVoiceMainPageWhoseTitleAndFirstQuestionStartDialogs() {
        start(true);
        // With no headset, "打开主页" shows the guide page (5), while "返回主页" shows the voice main page
        // (4).
        cloud("dm.output", dm("主页", "打开主页", ""));
        assertEquals(5, shown());
        cloud("dm.output", dm("主页", "返回主页", ""));
        assertEquals(4, shown());
        View v = page(4);
        assertEquals("你可以这样问我“导航去重庆北站”“打电话给张三”“今天天气怎么样”“播放本地音乐”", text(v, R.id.tv_voice_title)
                + text(v, R.id.tv_question1) + text(v, R.id.tv_question2) + text(v, R.id.tv_question3) + text(v, R.id.tv_question4));
        // Both the title and the first sample question start a dialog: the popup appears empty,
        // and dialog end hides it again.
        for (int id : new int[]{R.id.tv_voice_title, R.id.tv_question1}) {
            tap(v, id);
            TestSupport.waitFor(() -> "".equals(popup()));
            cloud("sys.dialog.end", "{}");
            assertNull(popup());
        }
    }

    @Test
    public void task2OpensWeatherWhichDialogEndCloses() {
        start(true);
        // The input text is sent before dm.output, because WeatherActivity shows the last
        // recognised sentence next to the city name.
        cloud("context.input.text", "{\"var\":\"重庆今天天气\"}");
        String data = dm("天气", "查询天气", ",\"widget\":{\"cityName\":\"重庆\",\"content\":[{\"date\":\"今天\",\"weather\":\"小雨\","
                + "\"temperature\":\"18~23℃\",\"wind\":\"北风2级\"},{\"date\":\"明天\",\"weather\":\"晴\",\"temperature\":\"20~28℃\",\"wind\":\"微风\"}]}");
        cloud("dm.output", data);
        Intent i = shadowOf(app).getNextStartedActivity();
        // The whole dm.output payload goes to WeatherActivity unchanged as the "weatherData"
        // extra.
        assertEquals(data, i.getStringExtra("weatherData"));
        WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class, i).setup().get();
        View root = w.getWindow().getDecorView();
        assertEquals("重庆 重庆今天天气", text(root, R.id.tv_title) + " " + text(root, R.id.tv_weather_var));
        RecyclerView rv = w.findViewById(R.id.rv_weather);
        // rows lays out the list so both day rows exist; the second row's description joins its
        // weather and wind text.
        assertEquals("[今天, 明天] 晴  微风", Arrays.toString(rows(rv, R.id.tv_weather_date)) + " " + text(rv.getChildAt(1), R.id.tv_weather_desc));
        cloud("sys.dialog.end", "{}");
        // A dialog end finishes the weather screen.
        assertTrue(w.isFinishing());
        // data that has no weather in it
        w = Robolectric.buildActivity(WeatherActivity.class, new Intent().putExtra("weatherData", dm("天气", "查询天气", ""))).setup().get();
        assertEquals("没有天气数据", text(w.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void task3PlaysRadioAfterDialogAndRadioAndOtherTasksReachServer() {
        // Bind attempts for BleConService fail in this test, so nothing here depends on the
        // headset link.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BleConService.class)); // the headset service never connects
        start(true);
        // A radio widget with no content starts nothing, even after the dialog ends.
        cloud("dm.output", dm("电台", "播放电台", ",\"widget\":{}"));
        cloud("sys.dialog.end", "{}");
        assertNull(started());
        cloud("context.input.text", "{\"var\":\"我想听相声\"}");
        cloud("dm.output", dm("电台", "播放电台", ",\"widget\":{\"content\":[{\"title\":\"相声一\",\"subTitle\":\"郭德纲\","
                + "\"imageUrl\":\"http://api.ximalaya.com/cover/2021.png\",\"linkUrl\":\"http://api.ximalaya.com/a/1.mp3\"},{\"title\":\"相声二\"}]}"));
        // The behaviour record is sent as soon as the result arrives; serverLog looks for this
        // test's token and returns the captured part.
        assertTrue(TestSupport.serverLog("BEHAVIOR " + MyConstants.USER_TOKEN + " (.*在线电台.*)")
                .contains("\"appName\":\"在线电台\",\"object\":\"喜马拉雅\",\"primitive\":\"我想听相声\""));
        assertNull(started());
        cloud("sys.dialog.end", "{}");
        // The player screen only opens once the dialog ends. By then a sticky MusicFromEvent
        // carries both items, and the first one is playing.
        assertEquals(".mainview.activity.PlayingDetailActivity", started());
        MusicFromEvent m = EventBus.getDefault().getStickyEvent(MusicFromEvent.class);
        List<SongInfo> list = m.getSongInfoArrayList();
        assertEquals("xmly 2 相声一 郭德纲 相声一", m.getMusicFrom() + " " + list.size() + " " + list.get(0).getSongName() + " "
                + list.get(0).getArtist() + " " + MusicManager.get().getCurrPlayingMusic().getSongName());
        cloud("context.input.text", "{\"var\":\"讲个笑话\"}");
        // A task without its own handling is still recorded, as "其他", with the last input text as
        // both object and primitive.
        cloud("dm.output", "{\"dm\":{\"task\":\"闲聊\"}}");
        assertTrue(TestSupport.serverLog("BEHAVIOR " + MyConstants.USER_TOKEN + " (.*其他.*)")
                .contains("\"appName\":\"其他\",\"object\":\"讲个笑话\",\"primitive\":\"讲个笑话\""));
    }

    @Test
    public void task4OpensNavigationListAndTask5FollowsUp() {
        start(true);
        cloud("context.input.text", "{\"var\":\"导航去重庆北站\"}");
        String nav = dm("导航", "导航", ",\"widget\":{\"count\":1,\"currentPage\":1,\"totalPages\":1,\"content\":[{\"title\":\"重庆北站\"}]}");
        cloud("dm.output", nav);
        Intent i = shadowOf(app).getNextStartedActivity();
        // Navigation opens DuiVoiceSearchActivity with the last input as "voiceSearchNav" and
        // posts the payload as a sticky JsonDuiData.
        assertEquals("DuiVoiceSearchActivity 导航去重庆北站", i.getComponent().getShortClassName().replace(".mainview.map.", "")
                + " " + i.getStringExtra("voiceSearchNav"));
        assertEquals(nav, EventBus.getDefault().getStickyEvent(JsonDuiData.class).getDuiData());
        assertNull(started()); // the phone page leaves a navigation payload alone
        // A command with no task field, here a navigation quit, is still passed on as a
        // JsonDuiData event.
        String quit = "{\"dm\":{\"command\":{\"api\":\"navi\",\"param\":{\"quit\":\"true\"}}}}";
        cloud("dm.output", quit);
        assertTrue(events.stream().anyMatch(e -> e instanceof JsonDuiData && quit.equals(((JsonDuiData) e).getDuiData())));
    }

    @Test
    public void task6And7SetHeadsetVolumeAtOnceAndQueuePlayback() {
        // The header row names the columns; each later row is one song that the media query
        // returns through Rows.
        Rows.DATA.put("media", new Object[][]{{"_id", "title", "artist", "duration", "_data", "album_id", "album"},
                {1L, "山歌", "甲", 1000L, "/sdcard/a.mp3", 1L, "专辑"}, {2L, "渔歌", "乙", 1000L, "/sdcard/b.mp3", 1L, "专辑"}});
        Robolectric.setupContentProvider(Rows.class, "media");
        // Emptying the cached list makes the app read the songs from the provider again.
        MediaUtil.setmMusicList(new ArrayList<>());
        start(true);
        link();
        String[][] volume = {{"静音", "CMD:MUTE"}, {"取消静音", "CMD:UNMUTE"}, {"增大声音", "CMD:VOL_UP"}, {"降低声音", "CMD:VOL_DN"}};
        // Volume intents are written to the headset right away, without waiting for the dialog to
        // end.
        for (String[] v : volume) {
            cloud("dm.output", dm("音乐", v[0], ""));
            assertEquals(v[1], written());
        }
        cloud("dm.output", dm("本地音乐", "播放本地音乐", ""));
        assertNull(started());
        cloud("sys.dialog.end", "{}");
        // Local playback is queued until the dialog ends. At that point the headset gets CMD:EXIT,
        // the player opens, and the first row, "山歌", plays.
        assertEquals("CMD:EXIT .mainview.activity.PlayingDetailActivity 山歌", written() + " " + started() + " "
                + MusicManager.get().getCurrPlayingMusic().getSongName());
        cloud("dm.output", dm("音乐", "下一曲", ""));
        // "下一曲" is also queued: the song only changes after the next dialog end.
        assertEquals("山歌", MusicManager.get().getCurrPlayingMusic().getSongName());
        cloud("sys.dialog.end", "{}");
        assertEquals("渔歌", MusicManager.get().getCurrPlayingMusic().getSongName());
        cloud("dm.output", dm("音乐", "暂停歌曲", ""));
        cloud("sys.dialog.end", "{}");
        // Pausing happens off the test thread, so the test polls until a MusicIsPlayingEvent
        // reports that nothing is playing.
        TestSupport.waitFor(() -> events.stream().anyMatch(e -> e instanceof MusicIsPlayingEvent && !((MusicIsPlayingEvent) e).isMusicPlaying()));
    }

    @Test
    public void guidePageLeadsToBindingAndGivesWayToVoicePageWhileLinked() {
        start(true);
        // The guide page's bind button opens the device list.
        tap(page(5), R.id.bt_guide_bind);
        assertEquals(".mainview.activity.BluetoothListsActivity", started());
        MyConstants.scoStatue = true;
        link();
        // With scoStatue set and the link up, the voice page (4) replaces the guide.
        TestSupport.waitFor(() -> shown() == 4);
        // Status 0 and new state 0 report a disconnect, which brings the guide page (5) back.
        shadowOf(dev).simulateGattConnectionChange(0, 0);
        TestSupport.waitFor(() -> shown() == 5);
    }

    @Test
    public void phonePageCallsContactsAndVoiceCallsAndReportsTheCall() {
        // Header row plus two contacts, served for the contacts authority.
        Rows.DATA.put("com.android.contacts", new Object[][]{{"display_name", "sort_key", "phonebook_label", "data1"},
                {"张三", "zhangsan", "Z", "13800000001"}, {"李四", "lisi", "L", "13800000002"}});
        Robolectric.setupContentProvider(Rows.class, "com.android.contacts");
        shadowOf(app).grantPermissions(CALL_PHONE);
        start(true);
        click(R.id.rb_radio_phone);
        RecyclerView rv = page(1).findViewById(R.id.rv_contacts);
        // The list shows the names in the order the provider returns them.
        assertArrayEquals(new String[]{"张三", "李四"}, rows(rv, R.id.tv_contact_name));
        rv.getChildAt(0).performClick();
        // Tapping a contact starts an ACTION_CALL intent with a tel: URI and records the call type
        // as contactsClickCall.
        assertEquals("android.intent.action.CALL tel:13800000001 contactsClickCall", started() + " " + MyConstants.startCallPhoneType);
        tap(page(1), R.id.iv_keybord_switch_dail);
        assertEquals(6, shown());
        // The app answers the contacts query by uploading the contact names; the observer receives
        // the upload result with a count of 2.
        cloud("sys.query.contacts", "{}");
        assertTrue(events.contains("{\"vocab\":\"sys.联系人\",\"count\":2,\"result\":true}"));
        // A name that is not in the contacts gives a toast and starts no call.
        cloud("dm.output", dm("打电话", "打电话", ",\"command\":{\"param\":{\"name\":\"王五\"}}"));
        assertEquals("通讯录中没有找到王五 null", ShadowToast.getTextOfLatestToast() + " " + started());
        cloud("dm.output", dm("打电话", "打电话", ",\"command\":{\"param\":{\"name\":\"李四\"}}"));
        // A name that is found switches back to the phone page and calls that contact as
        // voiceCall.
        assertEquals(1, shown());
        assertEquals("android.intent.action.CALL tel:13800000002 voiceCall", started() + " " + MyConstants.startCallPhoneType);
        // the call is answered and hung up: BleConService reports it
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) sc.get().getSystemService(Context.TELEPHONY_SERVICE));
        // OFFHOOK then IDLE, on the TelephonyManager seen by BleConService, makes the service send
        // the call's record.
        tm.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        tm.setCallState(TelephonyManager.CALL_STATE_IDLE);
        String record = TestSupport.serverLog("BEHAVIOR " + MyConstants.USER_TOKEN + " (.*)");
        assertTrue(record, record.contains("\"type\":\"语音发起\"") && record.contains("\"callto\":\"13800000002\""));
    }

    @Test
    public void dialPadEditsTheNumberAndCallsOnceCallPermissionIsGiven() {
        start(true);
        click(R.id.rb_radio_phone);
        tap(page(1), R.id.iv_keybord_switch_dail);
        View d = page(6);
        // Keys 1, 3 and 8 then one delete leave "13".
        for (int id : new int[]{R.id.btn_1, R.id.btn_3, R.id.btn_8, R.id.iv_del_phone_number}) tap(d, id);
        assertEquals("电话 13", text(d, R.id.tv_title) + " " + text(d, R.id.et_phone_number));
        // A long press on delete clears the whole number.
        d.findViewById(R.id.iv_del_phone_number).performLongClick();
        assertEquals("", text(d, R.id.et_phone_number));
        for (int id : new int[]{R.id.btn_1, R.id.btn_0, R.id.btn_0, R.id.btn_8, R.id.btn_6}) tap(d, id);
        // The first call attempt is refused and the second one granted. Each one goes through a
        // permission request that the test answers with a result intent holding the names and
        // grant values.
        for (int grant : new int[]{-1, 0}) {
            tap(d, R.id.btn_call);
            Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                    new String[]{CALL_PHONE}).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant}));
            idle();
        }
        // refused the first time, so only one call
        assertEquals("android.intent.action.CALL tel:10086 btnClickCall null", started() + " " + MyConstants.startCallPhoneType + " " + started());
        tap(d, R.id.iv_back);
        assertEquals(1, shown());
    }

    @Test
    public void settingsPageShowsUserAndItsRowsWork() throws Exception {
        // The name is stored in the "bleaudio" preferences, where the settings page reads it.
        SPUtils.getInstance("bleaudio").put("userName", "小明");
        File head = new File(app.getFilesDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(head)) {
            // A 7×7 image, so the width check below shows the stored head image was loaded.
            Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MyConstants.USER_HEAD_PATH = head.getPath();
        start(true);
        File cache = new File(a.getCacheDir(), "c.bin");
        // 5,000,000 bytes is expected to show as "5.0x MB", with the last digit left free for
        // other files that may be in the cache.
        Files.write(cache.toPath(), new byte[5000000]);
        click(R.id.rb_radio_setting); // posts the cache size (other files come and go there: images)
        View s = page(3);
        assertEquals("设置 小明 V1.0", text(s, R.id.tv_title) + " " + text(s, R.id.si_nickname) + " "
                + text(s.findViewById(R.id.si_item_version), R.id.tv_setting_right));
        assertEquals(7, ((BitmapDrawable) ((ImageView) s.findViewById(R.id.civ_headimage)).getDrawable()).getBitmap().getWidth());
        SettingItem screen = s.findViewById(R.id.si_item_screen);
        // The first tap turns the screen switch, the stored preference and FLAG_KEEP_SCREEN_ON on;
        // the second turns all three off. The default passed to getBoolean is the opposite of the
        // expected value, so a missing key fails the check.
        for (boolean on : new boolean[]{true, false}) {
            tap(s, R.id.si_item_screen);
            assertEquals(on + " " + on + " " + on, screen.mRightIcon_switch.isChecked() + " " + SPUtils.getInstance("bleaudio")
                    .getBoolean(MyConstants.SP_OPEN_LONG_LIGHT, !on) + " " + ((a.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0));
        }
        TextView size = s.findViewById(R.id.si_item_clear_cache).findViewById(R.id.tv_setting_right);
        assertTrue(size.getText().toString().matches("5\\.0\\d MB"));
        // Cancel keeps the cache file, while confirming deletes it and changes the size text.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            tap(s, R.id.si_item_clear_cache);
            assertEquals("确定清除缓存吗？", shadowOf(dialog()).getMessage().toString());
            dialog().getButton(button).performClick();
            idle();
            assertEquals(button == AlertDialog.BUTTON_NEGATIVE, cache.exists());
        }
        assertFalse(size.getText().toString().endsWith("MB"));
        tap(s, R.id.si_item_version);
        assertEquals("当前版本：V1.0", shadowOf(dialog()).getMessage().toString());
        int[] rows = {R.id.si_item_bind, R.id.si_item_nav, R.id.si_item_music, R.id.civ_headimage};
        StringBuilder opened = new StringBuilder();
        // started() takes one intent off the queue per tap, so the four targets are collected in
        // tap order.
        for (int id : rows) {
            tap(s, id);
            opened.append(started()).append(' ');
        }
        assertEquals(".mainview.activity.BluetoothListsActivity .mainview.setting.MapSettingActivity "
                + ".mainview.setting.MusicSettingActivity .mainview.setting.AccountActivity ", opened.toString());
        // A name change posted on EventBus updates the nickname row.
        EventBus.getDefault().post(new UpdateUserNameEvent("大明"));
        idle();
        assertEquals("大明", text(s, R.id.si_nickname));
        // Back from settings shows the guide page (5).
        tap(s, R.id.iv_back);
        assertEquals(5, shown());
    }

    @Test
    public void closingUnsubscribesUnbindsOnceAndStopsVoiceService() {
        start(true);
        link();
        ActivityManager.RunningServiceInfo ble = new ActivityManager.RunningServiceInfo();
        ble.service = new ComponentName(app, BleConService.class);
        // ActivityManager now lists BleConService as running, which is the case in which destroy
        // stops it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(ble)); // still running
        mc.pause().stop().destroy();
        // One unbind, then BleConService and DDSService stopped, in that order.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(BleConService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(DDSService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Once the activity is gone, a dialog start still reaches the headset as CMD:APPIN.
        cloud("sys.dialog.start", "{}");
        assertEquals("CMD:APPIN", written());
    }

    @Test
    public void settingsViewMadeAgainWhileItsHeadImageLoads() throws Exception {
        // The TestSupport account helpers create a user, give it a face image and log in to get
        // that image's address. holdCalls keeps HTTP calls waiting until release is run.
        String[] u = Accounts.newUser("abc123");
        Accounts.giveFace(MyConstants.USER_TOKEN = u[2]);
        MyConstants.USER_FACE_IMAGE = Accounts.login(u[0], u[1]).getAsJsonObject("data").get("faceImg").getAsString();
        Runnable release = Accounts.holdCalls();
        start(true);
        Fragment s = a.fragmentArrayList.get(3);
        // The settings view is removed while its image request is still held.
        a.mSfm.beginTransaction().detach(s).commitNow(); // the view goes before the head image arrives
        release.run();
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        // The test waits until OkGo's client has no running or queued calls, so the held image
        // request has finished before the view is attached again.
        TestSupport.waitFor(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        idle();
        a.mSfm.beginTransaction().attach(s).commitNow();
        EventBus.getDefault().post(new UpdateUserNameEvent("大明"));
        idle();
        // After the reattach, name updates reach the new view.
        assertEquals("大明", text(s.getView(), R.id.si_nickname));
    }

    /**
     * Subscribing to Object receives every event posted on the default bus, so events records all
     * of them in order.
     */
    @Subscribe
    public void onEvent(Object e) {
        events.add(e);
    }

    /**
     * Permissions are granted before the build, so onCreate already sees them; setup() then takes
     * the activity through to resumed and visible.
     */
    void start(boolean granted) {
        if (granted) shadowOf(app).grantPermissions(PERMS);
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        a = mc.get();
    }

    /** A message from the voice cloud, waited for until it and the work it posts to the main thread are done. */
    void cloud(String topic, String data) {
        Agent.fromCloud(topic, data);
        flush();
    }

    /**
     * The marker is sent through the same agent after the message. Once the observer raises the
     * flag, idle runs the main-thread work the handlers posted.
     */
    void flush() {
        flushed = false;
        Agent.fromCloud("test.flush", "");
        TestSupport.waitFor(() -> flushed);
        idle();
    }

    /**
     * more is inserted inside the dm object, so it starts with a comma or is empty. For example,
     * dm("音乐","下一曲","") gives {"dm":{"task":"音乐","intentName":"下一曲"},"nlu":{}}.
     */
    static String dm(String task, String intent, String more) {
        return "{\"dm\":{\"task\":\"" + task + "\",\"intentName\":\"" + intent + "\"" + more + "},\"nlu\":{}}";
    }

    void click(int id) {
        tap(a.getWindow().getDecorView(), id);
    }

    /**
     * idle after the click runs anything the click handler posted to the main looper.
     */
    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    View page(int i) {
        return a.fragmentArrayList.get(i).getView();
    }

    /** Index of the one page in fragmentArrayList that is shown. */
    int shown() {
        int s = -1;
        for (Fragment f : a.fragmentArrayList) if (!f.isHidden()) s = s == -1 ? a.fragmentArrayList.indexOf(f) : -2;
        return s;
    }

    /**
     * Takes the next started intent off the queue and skips permission-request intents. Explicit
     * intents give their short class name, such as ".mainview.activity.BluetoothListsActivity".
     * Implicit ones give action and data, such as "android.intent.action.CALL tel:10086". Null
     * means nothing else was started.
     */
    String started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        if (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) return started();
        return i == null ? null : i.getComponent() == null ? i.getAction() + " " + i.getData() : i.getComponent().getShortClassName();
    }

    /** The top voice popup's text, or null while it is not showing. */
    String popup() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        return p == null || !p.isShowing() ? null : text(p.getContentView(), R.id.tv_var_text);
    }

    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * measure and layout make the RecyclerView create its row views; only rows that get laid out
     * are counted.
     */
    static String[] rows(RecyclerView rv, int id) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        String[] s = new String[rv.getChildCount()];
        for (int i = 0; i < s.length; i++) s[i] = text(rv.getChildAt(i), id);
        return s;
    }

    /** Brings up the headset link through BleConService, as BluetoothListsActivity's device choice does. */
    void link() {
        BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
        shadowOf(ad).setEnabled(true);
        dev = ad.getRemoteDevice("00:11:22:33:44:55");
        EventBus.getDefault().postSticky(new BleDeviceEvent(new BleDevice(dev, -50)));
        gatt = TestSupport.link(dev);
        TestSupport.waitFor(() -> MyConstants.isBleConnected && "CMD:APPIN".equals(written()));
    }

    /** The last command written to the headset. */
    String written() {
        byte[] b = shadowOf(gatt).getLatestWrittenBytes();
        return b == null ? null : new String(b);
    }

    /** Serves the phone's contacts and music: rows per authority, the first row naming the columns. */
    public static class Rows extends TestSupport.Provider {
        static final Map<String, Object[][]> DATA = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            Object[][] t = DATA.get(uri.getAuthority());
            List<Object> head = Arrays.asList(t[0]);
            MatrixCursor c = new MatrixCursor(projection);
            for (int r = 1; r < t.length; r++) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) row[i] = t[r][head.indexOf(projection[i])];
                c.addRow(row);
            }
            return c;
        }
    }
}
