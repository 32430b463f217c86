/*
 * Exercises the headset features on Robolectric's Bluetooth, audio, telephony and media shadows.
 * These cover BleConService with its GATT link to a BLE headset, commands notified to it and
 * written by it, SCO audio around calls and call records, BluetoothListsActivity for binding, and
 * DeviceDetailActivity with BlueToothleService for key notifications. setUp makes the adapter
 * enabled and LE-capable with location permissions, clears sticky EventBus events and the
 * MyConstants link flags, and registers the test for ShowVoiceMainEvent. tearDown destroys any
 * service still held and interrupts leftover pool threads. The helpers create named devices, make
 * them show up in scans, inject characteristic changes, read the last bytes written and drive call
 * states.
 */
package com.alnevex.bleaudio.ble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.TestSupport;
import com.alnevex.bleaudio.mainview.activity.BluetoothListsActivity;
import com.alnevex.bleaudio.mainview.activity.DeviceDetailActivity;
import com.alnevex.bleaudio.mainview.msgevent.BleConEvent;
import com.alnevex.bleaudio.mainview.msgevent.BleDeviceEvent;
import com.alnevex.bleaudio.mainview.msgevent.ShowVoiceMainEvent;
import com.alnevex.bleaudio.mainview.msgevent.WeakUpEvent;
import com.alnevex.bleaudio.mainview.service.BleConService;
import com.alnevex.bleaudio.mainview.service.BlueToothleService;
import com.alnevex.bleaudio.utils.MyConstants;
import com.clj.fastble.data.BleDevice;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.manager.MusicManager;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static com.alnevex.bleaudio.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The headset jobs on Robolectric's Bluetooth, audio and telephony: a simulated BLE headset, the phone's SCO route and line. */
@RunWith(RobolectricTestRunner.class)
public class BleHeadsetTest {
    /** The hidden adapter-wide link state, which Robolectric leaves unshadowed: connected while a bonded device is. */
    @Implements(BluetoothAdapter.class)
    public static class ClassicLinkAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected int getConnectionState() {
            // Reports connected as soon as any bonded device is connected. An empty bonded set
            // yields disconnected.
            for (BluetoothDevice d : getBondedDevices()) if (d.isConnected()) return BluetoothAdapter.STATE_CONNECTED;
            return BluetoothAdapter.STATE_DISCONNECTED;
        }
    }

    /** A classic headset that never takes the SCO audio the phone asks for. */
    @Implements(AudioManager.class)
    public static class NoScoAudio extends ShadowAudioManager {
        /**
         * The empty body leaves isBluetoothScoOn false whatever the service asks, so its SCO
         * attempts never succeed.
         */
        @Implementation
        protected void setBluetoothScoOn(boolean on) {
        }
    }

    Application app;
    BluetoothAdapter adapter;
    AudioManager audio;
    /**
     * Held so tearDown can destroy the service. A test that destroys it itself sets it to null to
     * avoid a second destroy.
     */
    ServiceController<BleConService> svc;
    /**
     * Stays null until the service posts ShowVoiceMainEvent, so comparing with Boolean.TRUE or
     * Boolean.FALSE also proves that an event arrived.
     */
    Boolean voiceMain;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        audio = app.getSystemService(AudioManager.class);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(adapter).setEnabled(true);
        // The default EventBus is static and keeps sticky events between tests. Clearing them lets
        // getStickyEvent see only what this test posted.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);
        // These static flags would otherwise carry one test's link and SCO state into the next.
        MyConstants.isBleConnected = MyConstants.scoStatue = false;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (svc != null) svc.destroy();
        // ends the service's pool tasks still sleeping (5 s retry, 6 s rescan) before they reach the next test
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("pool-")) t.interrupt();
    }

    @Subscribe
    public void onVoiceMain(ShowVoiceMainEvent e) {
        voiceMain = e.isShowVoiceMain();
    }

    @Test
    public void bindHeadsetFromTheList() {
        BluetoothDevice car = device("A0:B0:11:22:33:01", "CarKit"), watch = device("A0:B0:55:66:77:02", "Watch");
        // Both devices advertise at -50 dBm. Bluetooth is off before the list opens, so the list
        // starts in the off state and the switch starts scanning.
        advertise(car);
        advertise(watch);
        shadowOf(adapter).setEnabled(false);
        startService();
        ActivityController<BluetoothListsActivity> c = Robolectric.buildActivity(BluetoothListsActivity.class).setup();
        ToggleButton sw = c.get().findViewById(R.id.tb_bluetooth_switch);
        TextView state = c.get().findViewById(R.id.tv_bluetooth_statues);
        assertEquals("绑定车辆", text(c.get(), R.id.tv_title));
        assertFalse(sw.isChecked());
        assertEquals("蓝牙已关闭", state.getText().toString());
        sw.performClick();
        assertTrue(adapter.isEnabled());
        assertEquals("蓝牙已开启", state.getText().toString());
        ListView rows = c.get().findViewById(R.id.list_device);
        // Scan results arrive asynchronously, so the test polls until both rows are listed.
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("信号：-50 dBm", text(row(rows, "Watch"), R.id.tv_rssi));
        // the watch refuses the link
        row(rows, "Watch").findViewById(R.id.btn_connect).performClick();
        assertEquals("正在连接", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> !shadowOf(watch).getBluetoothGatts().isEmpty());
        // Disconnected with a non-success status is how the watch's refusal shows, and the list
        // reports the failure by toast.
        shadowOf(watch).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        // with SCO up, the headset links: the voice main page, and the list closes
        scoConnected();
        row(rows, "CarKit").findViewById(R.id.btn_connect).performClick();
        // Clicking a row posts the chosen device as a sticky BleDeviceEvent.
        assertSame(car, EventBus.getDefault().getStickyEvent(BleDeviceEvent.class).getBleDevice().getDevice());
        link(car);
        assertTrue(c.get().isFinishing());
        assertEquals(Boolean.TRUE, voiceMain);
        c.destroy();
        // opened again, it lists the linked headset without scanning; disconnect it there
        c = Robolectric.buildActivity(BluetoothListsActivity.class).setup();
        // A fresh ListView from the reopened page, whose rows now show the state of the existing
        // link.
        View r = row(c.get().findViewById(R.id.list_device), "CarKit");
        assertEquals("已连接", text(r, R.id.tv_state));
        r.findViewById(R.id.btn_disconnect).performClick();
        idle();
        assertEquals("蓝牙已经断开", ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.FALSE, voiceMain);
        ListView rows2 = c.get().findViewById(R.id.list_device);
        assertEquals("未连接", text(row(rows2, "CarKit"), R.id.tv_state));
        // the switch turns Bluetooth off and empties the list
        ((ToggleButton) c.get().findViewById(R.id.tb_bluetooth_switch)).performClick();
        assertFalse(adapter.isEnabled());
        assertEquals("蓝牙已关闭", text(c.get(), R.id.tv_bluetooth_statues));
        // Switching Bluetooth off empties the adapter behind the ListView.
        assertEquals(0, rows2.getAdapter().getCount());
        c.destroy();
    }

    @Test
    public void headsetLinkCommandsAndWrites() {
        // The Wakeup "enabled" log is checked after linking, so the voice engine is started before
        // the service.
        TestSupport.startVoiceEngine();
        BleConService service = startService();
        BluetoothDevice car = device("B0:B0:11:22:33:01", "CarKit");
        // Posts the same sticky event that a click in the list posts, without opening the list.
        EventBus.getDefault().postSticky(new BleDeviceEvent(new BleDevice(car, -40)));
        BluetoothGatt g = link(car);
        assertTrue(EventBus.getDefault().getStickyEvent(BleConEvent.class).isBleLinked());
        assertTrue(MyConstants.isBleConnected);
        // Once linked, the service writes CMD:APPIN to the headset, and it writes CMD:APPOUT when
        // destroyed.
        assertEquals("CMD:APPIN", written(g));
        assertTrue(ShadowLog.getLogsForTag("Wakeup").stream().anyMatch(l -> "enabled".equals(l.msg)));
        notify(g, KEY, "CMD:WakeUp".getBytes());
        assertTrue(EventBus.getDefault().getStickyEvent(WeakUpEvent.class).isWeakUpMainService());
        // the car's next / previous buttons skip tracks while music plays, and do nothing while paused
        List<SongInfo> songs = Arrays.asList(song("1"), song("2"));
        // Plays from index 0. Idling lets the media shadow prepare and start playback, so that
        // CAR_NEXT has a playing track to skip.
        MusicManager.get().playMusic(songs, 0);
        idle();
        notify(g, KEY, "CMD:CAR_NEXT".getBytes());
        assertSame(songs.get(1), MusicManager.get().getCurrPlayingMusic());
        notify(g, KEY, "CMD:CAR_PREV".getBytes());
        assertSame(songs.get(0), MusicManager.get().getCurrPlayingMusic());
        MusicManager.get().pauseMusic();
        notify(g, KEY, "CMD:CAR_NEXT".getBytes());
        assertSame(songs.get(0), MusicManager.get().getCurrPlayingMusic());
        MusicManager.get().stopMusic();
        // MainActivity's commands go through the binder it gets
        ((BleConService.BleConServer) service.onBind(new Intent(app, BleConService.class))).write("CMD:ACTIVE");
        assertEquals("CMD:ACTIVE", written(g));
        // Destroyed here to observe APPOUT. svc is set to null so tearDown does not destroy the
        // service again.
        svc.destroy();
        svc = null;
        assertEquals("CMD:APPOUT", written(g));
    }

    @Test
    @Config(shadows = ClassicLinkAdapter.class)
    public void connectedClassicHeadsetGetsItsBleSideByRescanning() {
        BluetoothDevice classic = device("C0:C1:21:22:23:24", "CarKit");
        // Connected and bonded, the classic device makes ClassicLinkAdapter report the adapter as
        // connected when the service starts.
        shadowOf(classic).setConnected(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(classic));
        // An unrelated device whose last four octets differ from the classic headset's, so it must
        // not be linked.
        advertise(device("D0:D1:99:98:97:96", "Band"));
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        startService();
        // Waits until the first scan has registered its callback before adding the headset.
        TestSupport.waitFor(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        // the headset's BLE side (same last four octets) starts advertising after the first scan has begun
        BluetoothDevice headset = device("D0:D1:21:22:23:24", "CarKit-BLE");
        advertise(headset);
        // Ten seconds on the main looper open no GATT to the headset, so the link checked next
        // does not come from the first scan.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(shadowOf(headset).getBluetoothGatts().isEmpty());
        BluetoothGatt g = link(headset);
        assertTrue(MyConstants.isBleConnected);
        assertEquals("CMD:APPIN", written(g));
        // the headset drops the link
        shadowOf(headset).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(Boolean.FALSE, voiceMain);
        assertFalse(MyConstants.isBleConnected);
    }

    @Test
    public void scoIsReleasedForACallAndRestoredAfterIt() {
        // Starts with SCO on and the communication mode set, the state that a call must take apart
        // and restore.
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audio.setBluetoothScoOn(true);
        startService();
        // the classic headset connects again while SCO is already up: that attempt (it sets needReConnectedSco) has nothing to do
        MyConstants.needReConnectedSco = false;
        // Simulates the adapter reporting a connected state; the flag is the sign that the service
        // has handled it.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED));
        TestSupport.waitFor(() -> MyConstants.needReConnectedSco);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Off-hook makes the service turn SCO off and return to MODE_NORMAL. Going back to idle
        // brings both back.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
        TestSupport.waitFor(() -> !audio.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");
        TestSupport.waitFor(() -> audio.isBluetoothScoOn() && audio.getMode() == AudioManager.MODE_IN_COMMUNICATION);
    }

    @Test
    @Config(shadows = NoScoAudio.class)
    public void callStopsTheScoRetries() {
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        startService();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED));
        // The mode switch shows that the service has begun trying to get SCO, which NoScoAudio
        // never lets succeed.
        TestSupport.waitFor(() -> audio.getMode() == AudioManager.MODE_IN_COMMUNICATION);
        // a call while the headset has not taken SCO yet: the retries end and leave the call its audio route
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
        // The log under this tag marks the retry loop giving up, after which the mode is normal
        // for the call.
        TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("----isBluetoothScoOn---").isEmpty());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void endedCallSendsItsRecord() {
        startService();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // A token unique to this run keys the server log, so serverLines counts only this test's
        // records.
        String token = "ble" + System.nanoTime();
        MyConstants.USER_TOKEN = token;
        MyConstants.USER_ID = "u7";
        // an incoming call has no call type: nothing is sent
        MyConstants.startCallPhoneType = "";
        call(tm, "95555");
        // Only a call with a call type set is recorded, and the type appears in the JSON as its
        // display label.
        MyConstants.startCallPhoneType = "btnClickCall";
        MyConstants.callPhoneNum = "10086";
        call(tm, "10086");
        // The pattern allows any run of digits for the duration and digits, dashes, colons and
        // spaces for the timestamp, because the call lasts only as long as the two state changes
        // take.
        String json = TestSupport.serverLog("BEHAVIOR " + token + " (.*)");
        assertTrue(json, json.matches("\\{\"catagray\":\"bleapp_call\",\"data\":\\[\\{\"type\":\"按钮拨号\",\"userid\":\"u7\","
                + "\"callto\":\"10086\",\"duration\":\"\\d+\",\"timestamp\":\"[-0-9: ]+\".*"));
        // Exactly one record was sent: the earlier incoming call added nothing.
        assertEquals(1, serverLines(token));
    }

    @Test
    public void deviceDetailListensToTheHeadsetKeys() {
        BluetoothDevice r111 = device("E0:E1:11:22:33:01", "R111");
        // Bluetooth off: the page closes without connecting
        shadowOf(adapter).setEnabled(false);
        ActivityController<DeviceDetailActivity> c = detail(r111);
        assertTrue(c.get().isFinishing());
        assertTrue(shadowOf(r111).getBluetoothGatts().isEmpty());
        c.destroy();
        shadowOf(adapter).setEnabled(true);
        // R111 is the phone's hands-free headset
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        BluetoothHeadset hfp = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(hfp).addConnectedDevice(r111);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, hfp);
        c = detail(r111);
        DeviceDetailActivity page = c.get();
        // Two toasts are shown on opening, first the name and MAC, then the status message checked
        // next.
        assertTrue(ShadowToast.showedToast("R111,E0:E1:11:22:33:01"));
        assertEquals("   蓝牙耳机连接正常，可以使用蓝牙MIC 录音正确连接到R111", ShadowToast.getTextOfLatestToast());
        assertTrue(text(page, R.id.tv_devicename).endsWith("R111"));
        BluetoothGatt g = link(r111);
        assertEquals("deviecState:connected", text(page, R.id.tv_devicestate));
        Button record = page.findViewById(R.id.btn_startrecord);
        assertTrue(record.isEnabled());
        // 3 s after binding it turns the key notifications on
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The record button turns disabled once the key notifications are on.
        assertFalse(record.isEnabled());
        // The key bytes are shown as two hex digits each: 1 becomes "01" and 0x2a becomes "2a",
        // giving "key:012a".
        notify(g, KEY, new byte[]{1, 0x2a});
        assertEquals("key:012a", text(page, R.id.tv_key));
        record.performClick();
        page.findViewById(R.id.btn_startkeylistener).performClick();
        // Recording and then starting the key listener writes "0123456789", which also stays as
        // the REC characteristic's value.
        assertEquals("0123456789", written(g));
        assertEquals("0123456789", new String(g.getService(SVC).getCharacteristic(REC).getValue()));
        shadowOf(r111).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals("deviceState:disconnected", text(page, R.id.tv_devicestate));
        c.destroy();
        // closed before the headset ever connects: the page unbinds and stops polling for the link
        c = detail(r111);
        // Five seconds pass with no link before the page closes. Afterwards no service is bound
        // and no main-looper task is left scheduled.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        c.destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    BleConService startService() {
        // Keeps the controller in svc so that tearDown can destroy the service.
        svc = Robolectric.buildService(BleConService.class).create();
        return svc.get();
    }

    ActivityController<DeviceDetailActivity> detail(BluetoothDevice d) {
        // Registers the real BlueToothleService binder for its intent, so the page's bindService
        // receives it. The page gets the device as a BleDevice extra at -45 dBm, and the idle
        // delivers the connection callback.
        BlueToothleService s = Robolectric.buildService(BlueToothleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BlueToothleService.class),
                new ComponentName(app, BlueToothleService.class), s.onBind(null));
        ActivityController<DeviceDetailActivity> c = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent(app, DeviceDetailActivity.class).putExtra("device", new BleDevice(d, -45))).setup();
        idle();
        return c;
    }

    BluetoothDevice device(String mac, String name) {
        // getRemoteDevice returns a device for the MAC, and its shadow then carries the display
        // name that the list and detail page show.
        BluetoothDevice d = adapter.getRemoteDevice(mac);
        shadowOf(d).setName(name);
        return d;
    }

    void advertise(BluetoothDevice d) {
        // Adds a result at -50 dBm with no scan record and timestamp 0; the list displays this
        // RSSI as "信号：-50 dBm".
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(d, null, -50, 0));
    }

    /**
     * Sets the value on the characteristic under SVC and calls the GATT callback directly, as the
     * headset's notification would. The idle then lets posted main-thread work run before the
     * caller asserts.
     */
    static void notify(BluetoothGatt g, UUID ch, byte[] value) {
        BluetoothGattCharacteristic c = g.getService(SVC).getCharacteristic(ch);
        c.setValue(value);
        shadowOf(g).getGattCallback().onCharacteristicChanged(g, c);
        idle();
    }

    static String written(BluetoothGatt g) {
        // Decodes the last written bytes with the platform's default charset, so it suits the
        // ASCII commands used here.
        return new String(shadowOf(g).getLatestWrittenBytes());
    }

    void scoConnected() {
        // The mode is set before the broadcast, so the service sees communication mode when it
        // handles the SCO-connected state.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        idle();
    }

    /**
     * Off-hook then idle back to back makes one finished call of near-zero length.
     */
    static void call(TelephonyManager tm, String number) {
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, number);
    }

    static SongInfo song(String id) {
        SongInfo s = new SongInfo();
        s.setSongId(id);
        s.setSongUrl("https://music.example/" + id + ".mp3");
        // Registers a 60000 ms duration with no preparation delay for the song URL;
        // ShadowMediaPlayer rejects data sources that have no registered info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.getSongUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return s;
    }

    static View row(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Builds each row fresh with a null convertView and returns the first one whose name
            // matches. An AssertionError is raised if none does.
            View v = rows.getAdapter().getView(i, null, rows);
            if (name.equals(text(v, R.id.tv_name))) return v;
        }
        throw new AssertionError(name + " is not listed");
    }
}
