/*
 * Keeps a BLE link and a Bluetooth SCO audio route up while the service lives, and turns text
 * messages from the BLE device into app events and music control. On creation it looks for a
 * connected classic Bluetooth device, scans for a BLE device whose address ends the same way,
 * connects to it and subscribes to notifications on a known service and characteristic pair. A
 * broadcast receiver, a call-state listener and three pool-thread runnables drive SCO: connects
 * are queued through connectScoRunnable, guarded by isConnecting, and teardowns through
 * disConnectScoRunnable, which also clears MyConstants.needReConnectedSco to stop retries.
 * MyConstants flags hold the shared state, and the BLE callbacks and the receiver each check the
 * other's flag before posting ShowVoiceMainEvent. Bound clients can write strings to the BLE
 * device through BleConServer.
 */
package com.alnevex.bleaudio.mainview.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.aispeech.dui.dds.DDS;
import com.aispeech.dui.dds.exceptions.DDSNotInitCompleteException;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.alnevex.bleaudio.mainview.entity.UploadBehavirCall;
import com.alnevex.bleaudio.mainview.msgevent.BleConEvent;
import com.alnevex.bleaudio.mainview.msgevent.BleDeviceEvent;
import com.alnevex.bleaudio.mainview.msgevent.ShowVoiceMainEvent;
import com.alnevex.bleaudio.mainview.msgevent.WeakUpEvent;
import com.alnevex.bleaudio.mainview.music.utility.ThreadPoolUtil;
import com.alnevex.bleaudio.utils.MyConstants;
import com.alnevex.bleaudio.utils.MyUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.gson.Gson;
import com.lzx.musiclibrary.manager.MusicManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("LongLogTag")
public class BleConService extends Service {
    /**
     * BLE device that writes and notifications target; set by BleDeviceEvent and by connect
     * success, and set to null on disconnect so that a later BleDeviceEvent carrying a device
     * starts a new connect.
     */
    private BleDevice mBleDevice;
    /**
     * True while connectScoRunnable runs, including the whole startBluetooth11 retry loop;
     * initData, the receiver and the call listener check it before queuing another SCO attempt.
     */
    private boolean isConnecting;
    private AudioManager mAudioManager;
    private BluetoothGatt mBluetoothGatt;
    private Gson mGson;
    /**
     * Kept so onDestroy can stop the call listener that initData registers.
     */
    private TelephonyManager tm;
    /**
     * Off-hook timestamp in milliseconds; the idle branch subtracts it to get the call duration.
     */
    private long firstCallTime;

    /**
     * UUID pair used by every write and by the notification subscription; onConnectSuccess may
     * replace each with the device's own spelling, but only when it matches ignoring case.
     */
    private String mUuidService = "0000180b-0000-1000-8000-00805f9b34fb";
    private String mUuidChara = "00002a25-0000-1000-8000-00805f9b34fb";
    /**
     * Set when a call goes off-hook; the idle branch reads it to decide whether a call duration is
     * reported.
     */
    private boolean isCall = false;
    /**
     * Held so onDestroy can unregister the same instance.
     */
    private BluetoothConnectReceiver bluetoothConnectReceiver;

    /**
     * True from initData until the first CALL_STATE_IDLE callback, which then skips queuing an SCO
     * connect; initData's own lookup already queues one when a classic device is connected.
     */
    boolean firstInit = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration must come before initData: startScan returns at once while the service is
        // not registered, so a later registration would make the first scan do nothing.
        EventBus.getDefault().register(this);
        mGson = new Gson();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initData();
        initReceiver();


    }

    /**
     * Sends str as bytes in the platform default charset to mBleDevice on the current UUID pair;
     * the outcome only reaches the log, so callers get no failure signal. Carries the "CMD:APPIN"
     * and "CMD:APPOUT" messages.
     */
    private void bleWrite(String str) {
        BleManager.getInstance().write(
                mBleDevice,
                mUuidService,
                mUuidChara,
                str.getBytes(),
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        LogUtils.e("发送ble成功");
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        LogUtils.e("发送ble失败" + exception.getDescription());
                    }
                });
    }

    /**
     * The lookup runs on a pool thread because its retry path sleeps: with no connected classic
     * device it waits 5 s and checks exactly once more, and if there is still none nothing starts
     * here and the receiver takes over when a connection is reported.
     */
    private void initData() {
        firstInit = true;
        ThreadPoolUtil.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                boolean find = findSysConnectBt();
                if (find) {
                    ThreadPoolUtil.getInstance().submit(connectScoRunnable);
                    startScan();
                } else {
                    try {
                        Thread.sleep(5000);
                        find = findSysConnectBt();
                        if (find) {
                            if (!isConnecting) {
                                ThreadPoolUtil.getInstance().submit(connectScoRunnable);
                            }
                            startScan();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        // The call listener is registered right after the lookup task is submitted; firstInit
        // makes the first idle callback it delivers skip the SCO connect.
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind; it has no state of its own and writes through the service's
        // mBleDevice and UUID fields.
        return new BleConServer();
    }

    /**
     * Binder handed to bound clients so they can send text to the BLE device.
     */
    public class BleConServer extends Binder {
        public boolean write(String str) {
            BleManager.getInstance().write(
                    mBleDevice,
                    mUuidService,
                    mUuidChara,
                    str.getBytes(),
                    new BleWriteCallback() {

                        @Override
                        public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                            LogUtils.e("发送ble成功");
                        }

                        @Override
                        public void onWriteFailure(final BleException exception) {
                            LogUtils.e("发送ble失败" + exception.getDescription());
                        }
                    });
            // True as soon as the write is handed to the library; the write is asynchronous and
            // its result only logged, so true does not mean the device received str.
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The APPOUT message goes out first, while mBleDevice and the link are still set; its
        // delivery is not awaited.
        bleWrite("CMD:APPOUT");
        EventBus.getDefault().unregister(this);
        LogUtils.d("BleConService----onDestroy");
        unregisterReceiver(bluetoothConnectReceiver);
        // Clearing the flag makes a startBluetooth11 loop still running on a pool thread stop at
        // its next check instead of switching SCO back on after teardown.
        MyConstants.needReConnectedSco = false;
        disConnectToSco();
        tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        BleManager.getInstance().cancelScan();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleOpenEvent(BleConEvent bleConEvent) {
        // Only logs the link state; connect's callbacks post BleConEvent sticky, so a late
        // subscriber still gets the last value.
        boolean bleLinked = bleConEvent.isBleLinked();
        LogUtils.d("bleLinked:" + bleLinked);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BleDeviceEvent bleDeviceEvent) {
        // Compares by reference: the same BleDevice object posted again while current is ignored,
        // but a new object for the same device starts a fresh connect. The connect runs on a pool
        // thread, off the main thread this handler uses.
        if (mBleDevice != bleDeviceEvent.getBleDevice()) {
            mBleDevice = bleDeviceEvent.getBleDevice();
            LogUtils.d("正在连接蓝牙设备中。。。");
            ThreadPoolUtil.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    connect(mBleDevice);
                }
            });
        }
    }

    private void connect(final BleDevice bleDevice) {
        // The flag is cleared and any existing link to the device dropped before connecting, so
        // isBleConnected turns true again only in onNotifySuccess. Called for BleDeviceEvent, for
        // scan matches and by itself after a failed state change.
        MyConstants.isBleConnected = false;
        BleManager.getInstance().disconnect(bleDevice);
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                LogUtils.d("正在连接。。。bleDevice：" + bleDevice);
            }

            @Override
            public void onConnectFail(BleException exception) {
                LogUtils.d("连接失败:" + exception);
                EventBus.getDefault().postSticky(new BleConEvent(false));
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                //蓝牙断开了
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                        gatt.close();
                    }
                } else {
                    gatt.discoverServices();
                    gatt.close();
                    ThreadPoolUtil.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            connect(bleDevice);
                        }
                    });
                }

            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Replaces mBleDevice with the instance the library reports as connected.
                mBleDevice = bleDevice;
                List<BluetoothGattService> serviceList = gatt.getServices();
                // Walks every characteristic of every service; when a UUID equals a stored one
                // ignoring case, the stored string takes the device's spelling, e.g. an upper-case
                // form replaces the lower-case default. Only casing can change, and if nothing
                // matches the defaults are used for notify anyway.
                for (BluetoothGattService bluetoothGattService : serviceList) {
                    List<BluetoothGattCharacteristic> characteristicList = bluetoothGattService.getCharacteristics();
                    for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristicList) {
                        if (mUuidService.equalsIgnoreCase(bluetoothGattCharacteristic.getService().getUuid().toString())) {
                            LogUtils.d("获取到已知mUuidService");
                            mUuidService = bluetoothGattCharacteristic.getService().getUuid().toString();
                        }
                        if (mUuidChara.equalsIgnoreCase(bluetoothGattCharacteristic.getUuid().toString())) {
                            LogUtils.d("获取到已知mUuidChara");
                            mUuidChara = bluetoothGattCharacteristic.getUuid().toString();
                        }
                        LogUtils.d("mUuidService:" + mUuidService + ", mUuidChara:" + mUuidChara);
                    }
                }
                // Notifications are subscribed on the same pair that writes use.
                BleManager.getInstance().notify(bleDevice, mUuidService, mUuidChara,
                        new BleNotifyCallback() {
                            @Override
                            public void onNotifySuccess() {
                                LogUtils.d("onNotifySuccess");
                                // The link counts as up only here, once notifications are enabled:
                                // the sticky event, the flag, wake-up and the APPIN message all
                                // wait for this callback.
                                EventBus.getDefault().postSticky(new BleConEvent(true));
                                MyConstants.isBleConnected = true;
                                try {
                                    // If the speech SDK is not initialised, the exception is
                                    // logged and the remaining setup still runs.
                                    DDS.getInstance().getAgent().getWakeupEngine().enableWakeup();
                                } catch (DDSNotInitCompleteException e) {
                                    e.printStackTrace();
                                }
                                bleWrite("CMD:APPIN");
                                // Either this check or the receiver's SCO-connected branch posts
                                // ShowVoiceMainEvent(true), whichever of BLE and SCO comes up
                                // second, since each checks the other's flag.
                                if (MyConstants.scoStatue) {
                                    EventBus.getDefault().post(new ShowVoiceMainEvent(true));
                                }
                            }

                            @Override
                            public void onNotifyFailure(final BleException exception) {
                                LogUtils.d("onNotifyFailure:" + exception);
                            }

                            @Override
                            public void onCharacteristicChanged(byte[] data) {
                                // Payloads are matched as exact text, one char per byte; e.g. the
                                // bytes of "CMD:CAR_NEXT" skip to the next track, but only while
                                // music is playing. Any other payload is only logged.
                                String body = BleConService.bytetoString(data);
                                if ("CMD:WakeUp".equals(body)) {
                                    EventBus.getDefault().postSticky(new WeakUpEvent(true));
                                } else if ("CMD:CAR_NEXT".equals(body)) {
                                    if (MusicManager.isPlaying()) {
                                        MusicManager.get().playNext();
                                    }
                                } else if ("CMD:CAR_PREV".equals(body)) {
                                    if (MusicManager.isPlaying()) {
                                        MusicManager.get().playPre();
                                    }
                                }
                                // bytesToHexString returns null for an empty payload, which the
                                // log shows as "null".
                                LogUtils.d("------ble收到的数据------" + bytesToHexString(data) + "|" + body);
                            }
                        });
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                LogUtils.d("连接断开---status:" + status + "isActiveDisConnected:" + isActiveDisConnected);
                // Clearing mBleDevice lets the next BleDeviceEvent connect, and clearing the flag
                // stops the SCO receiver from posting ShowVoiceMainEvent(true); no reconnect or
                // rescan is scheduled here.
                gatt.disconnect();
                mBleDevice = null;
                MyConstants.isBleConnected = false;
                EventBus.getDefault().post(new ShowVoiceMainEvent(false));
            }
        });
    }


    /**
     * Lower-case hex, two digits per byte; masking with 0xFF maps signed bytes to 0..255, so {-1,
     * 10} gives "ff" and "a", padded to "0a", for "ff0a". Null or empty input returns null, not
     * "".
     */
    private String bytesToHexString(byte[] src) {

        StringBuilder stringBuilder = new StringBuilder("");

        if (src == null || src.length <= 0) {

            return null;

        }

        for (int i = 0; i < src.length; i++) {

            int v = src[i] & 0xFF;

            String hv = Integer.toHexString(v);

            if (hv.length() < 2) {

                stringBuilder.append(0);

            }

            stringBuilder.append(hv);

        }

        return stringBuilder.toString();

    }

    /**
     * Listens for adapter connection changes, adapter on and off, ACL links and SCO audio state;
     * registered once from onCreate and unregistered in onDestroy.
     */
    private void initReceiver() {
        // Fetches the same audio system service that onCreate already stored.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        bluetoothConnectReceiver = new BluetoothConnectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        registerReceiver(bluetoothConnectReceiver, intentFilter);
    }

    public static String bytetoString(byte[] bytearray) {
        String result = "";
        char temp;
        int length = bytearray.length;
        for (int i = 0; i < length; i++) {
            temp = (char) bytearray[i];
            result += temp;
        }
        return result;
    }

    /**
     * onReceive runs on the main thread, so anything that sleeps is handed to the pool runnables.
     */
    public class BluetoothConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e("---BluetoothConnectReceiver---" + intent.getAction());
            if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                // A classic connection refreshes connectedAddrs, which scan matching reads, then
                // restarts the scan after 3 s; the SCO connect is queued whether or not a
                // connected device was found, unless one is already running.
                if (state == BluetoothAdapter.STATE_CONNECTED) {
                    boolean find = findSysConnectBt();
                    if (find) {
                        ThreadPoolUtil.getInstance().submit(startScanRunnable);
                    }
                    LogUtils.d("-11--ACTION_CONNECTION_STATE_CHANGED--STATE_CONNECTED--mAudioManager" +
                            mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
                    if (!isConnecting) {
                        ThreadPoolUtil.getInstance().submit(connectScoRunnable);
                    }
                } else if (state == BluetoothAdapter.STATE_DISCONNECTED) {
                    LogUtils.d("--22-ACTION_CONNECTION_STATE_CHANGED--STATE_DISCONNECTED--mAudioManager" +
                            mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
                    // The runnable clears needReConnectedSco before tearing SCO down, so the
                    // resulting SCO-disconnected broadcast queues nothing.
                    ThreadPoolUtil.getInstance().submit(disConnectScoRunnable);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // Adapter on only re-enables reconnecting and starts nothing; turning off clears
                // the flag and the stored address before the adapter goes down.
                if (state == BluetoothAdapter.STATE_ON) {
                    MyConstants.needReConnectedSco = true;
                    LogUtils.d("--33-ACTION_STATE_CHANGED--STATE_ON--mAudioManager" +
                            mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
                } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    MyConstants.needReConnectedSco = false;
                    MyConstants.bleConnectedAddress = "";
                    LogUtils.d("--44-ACTION_STATE_CHANGED--STATE_TURNING_OFF--mAudioManager" +
                            mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                LogUtils.d("--55-ACTION_ACL_CONNECTED---mAudioManager" +
                        mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                LogUtils.d("--66-ACTION_ACL_DISCONNECTED---mAudioManager" +
                        mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    MyConstants.scoStatue = false;
                    LogUtils.e(MyConstants.needReConnectedSco + "---77--STATE_SC0_DISCONNECTED--mAudioManager" +
                            mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
                    // After a call or a classic disconnect the flag is false, so nothing is
                    // queued; otherwise a reconnect needs SCO reported off and no attempt running.
                    if (MyConstants.needReConnectedSco &&
                            !mAudioManager.isBluetoothScoOn() &&
                            !isConnecting) {
                        ThreadPoolUtil.getInstance().submit(connectScoRunnable);
                    }
                } else if (state == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                    LogUtils.d("--88-STATE_CONNECTING--mAudioManager" +
                            mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
                } else if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    MyConstants.scoStatue = true;
                    // SCO counts as connected only in MODE_IN_COMMUNICATION; in another mode
                    // scoStatue is reset and a fresh attempt queued, and connectToSco will act
                    // since its own check also treats that mode as not connected.
                    if (mAudioManager.getMode() !=
                            AudioManager.MODE_IN_COMMUNICATION) {
                        MyConstants.scoStatue = false;
                        if (!isConnecting) {
                            ThreadPoolUtil.getInstance().submit(connectScoRunnable);
                        }
                    } else {
                        if (MyConstants.isBleConnected)
                            EventBus.getDefault().post(new ShowVoiceMainEvent(true));
                        LogUtils.e("---1STATE_CONNECTED--mAudioManager" +
                                mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
                    }
                }
            }
        }
    }

    Runnable connectScoRunnable = new Runnable() {
        @Override
        public void run() {
            // Set before the 1 s wait so triggers arriving during the wait or the retry loop do
            // not queue a duplicate.
            isConnecting = true;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            connectToSco();
            // Cleared on every path, also when connectToSco starts nothing.
            isConnecting = false;
        }
    };
    Runnable disConnectScoRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before teardown so the SCO-disconnected broadcast queues no reconnect and a
            // running retry loop breaks after its current 3 s sleep.
            MyConstants.needReConnectedSco = false;
            disConnectToSco();
        }
    };
    Runnable startScanRunnable = new Runnable() {
        @Override
        public void run() {
            // Any running scan is cancelled and the new one starts 3 s later, after the caller has
            // refreshed connectedAddrs.
            BleManager.getInstance().cancelScan();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startScan();
        }
    };

    private void connectToSco() {
        // Reconnecting is switched on first; the method then acts only if SCO is allowed outside a
        // call and SCO is not already on in MODE_IN_COMMUNICATION, otherwise it returns with the
        // flag set and nothing started.
        MyConstants.needReConnectedSco = true;
        if (mAudioManager.isBluetoothScoAvailableOffCall()) {
            LogUtils.e(mAudioManager.isBluetoothScoAvailableOffCall() + "-33--ACTION_CONNECTION_STATE_CHANGED--STATE_CONNECTED--mAudioManager" +
                    mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
            if (!mAudioManager.isBluetoothScoOn() ||
                    mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                // Below Honeycomb the single-shot MODE_IN_CALL path runs; otherwise the retrying
                // path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    startBluetooth();
                } else {
                    startBluetooth11();
                }
                LogUtils.d("--connectToSco---ACTION_CONNECTION_STATE_CHANGED--STATE_CONNECTED--mAudioManager" +
                        mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
            }
        }
    }

    @SuppressLint("NewApi")
    private void startBluetooth11() {
        // With scoStatue false, any half-open SCO is torn down and given 2 s first;
        // disConnectToSco leaves needReConnectedSco alone, so the true set by connectToSco
        // survives. Everything here blocks the calling pool thread.
        if (!MyConstants.scoStatue) {
            disConnectToSco();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioManager.startBluetoothSco();
        mAudioManager.setBluetoothScoOn(true);

        // With 100 and a pre-decrement test, the loop below runs at most 100 times, 3 s apart.
        // That is about 5 minutes on a pool thread before it stops, unless needReConnectedSco is
        // cleared first (call off-hook, classic disconnect, adapter off, onDestroy). isConnecting
        // stays true the whole time, so triggers that check it do not queue a second attempt.
        int timeout = 100;
        Log.e("BTRecordImpl", "1startBluetoothSco---mAudioManager" +
                mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
        // retry every 3 seconds until SCO is on, reconnecting is turned off or the attempts run out
        while (!mAudioManager.isBluetoothScoOn() && --timeout >= 0) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!MyConstants.needReConnectedSco) {
                break;
            }
            Log.e("BTRecordImpl", timeout + "startBluetoothSco---mAudioManager" +
                    mAudioManager.isBluetoothScoOn() + "|" + mAudioManager.isSpeakerphoneOn() + "|" + mAudioManager.getMode());
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
        }
        // timeout prints -1 when every attempt ran out, else the count left when SCO came on or
        // reconnecting was switched off.
        Log.e("----isBluetoothScoOn---", "break" + timeout + "|" + mAudioManager.isBluetoothScoOn());
    }

    @SuppressLint("NewApi")
    private void startBluetooth() {
        LogUtils.e("---startBluetooth---");
        // One attempt in MODE_IN_CALL, with no teardown beforehand and no retry.
        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        mAudioManager.startBluetoothSco();
        mAudioManager.setBluetoothScoOn(true);
    }

    @SuppressLint("NewApi")
    private void disConnectToSco() {
        // Restores MODE_NORMAL and stops SCO without touching needReConnectedSco; callers that
        // must prevent an automatic reconnect clear it themselves first.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);
        LogUtils.e("---disConnectToSco---");
    }

    private void startScan() {
        // Unregistered in onDestroy: a destroyed service starts no scan, which ends the rescan loop.
        if (!EventBus.getDefault().isRegistered(this)) {
            return;
        }
        // The callbacks run while the scan is active; each found device is checked against the
        // classic addresses collected by findSysConnectBt.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                LogUtils.d("---onScanning---" + bleDevice + "hasame:" + hasSameEndAddr(bleDevice.getMac()));
                // The first device whose address tail matches a connected classic device is
                // connected and the scan is cancelled.
                if (hasSameEndAddr(bleDevice.getMac())) {
                    connect(bleDevice);
                    BleManager.getInstance().cancelScan();
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                LogUtils.d("---onScanFinished---scanResultList:" + scanResultList.toString() + ",isBleConnected:" + MyConstants.isBleConnected);
                // Rescans every 6 s until the BLE link is up or the service is destroyed. Each wait
                // runs on a pool thread.
                if (!MyConstants.isBleConnected) {
                    ThreadPoolUtil.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(6000);
                                startScan();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Addresses of classic devices that the last findSysConnectBt call reported connected; cleared
     * at the start of each call, and empty makes hasSameEndAddr return false.
     */
    ArrayList<String> connectedAddrs = new ArrayList<>();

    private boolean findSysConnectBt() {
        // Both outputs are reset first so a failed lookup leaves no stale address for scan
        // matching.
        MyConstants.bleConnectedAddress = "";
        connectedAddrs.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();//Android:蓝牙适配器，系统蓝牙服务开关,有一个单例模式
        try {
            //反射调用  查看  BluetoothAdapter 是否已经连接上蓝牙设备
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            //调用 getConnectionState方法 判断是否有配对成功的蓝牙
            int state = (int) method.invoke(adapter, (Object[]) null);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                // Bonded devices are checked only when the adapter reports a connected state;
                // bleConnectedAddress ends as the last connected one in iteration order.
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                LogUtils.i("BLUETOOTH", "devices:" + devices.size());
                for (BluetoothDevice device : devices) {   //遍历出devices  有吴数据 说明蓝牙没有连接
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                        LogUtils.e("-----connected bluetooth----" + device.getName() + "|" + device.getAddress());
                        connectedAddrs.add(device.getAddress());
                        MyConstants.bleConnectedAddress = device.getAddress();
                    }
                }
                // True needs at least one bonded device reporting connected.
                if (connectedAddrs.size() > 0) {
                    LogUtils.d("---connectedAddrs---:" + connectedAddrs.size());
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connectedAddrs.size() == 0) {
        }
        return false;

    }

    /**
     * Compares everything after the first six characters, so for colon-separated addresses the
     * first two octets are ignored: "11:22:CC:DD:EE:FF" matches "33:44:CC:DD:EE:FF". An empty
     * string on either side never matches.
     */
    private boolean hasSameEndAddr(String newFindBt) {
        boolean isSame = false;
        for (String connectBt : connectedAddrs) {
            LogUtils.e(connectedAddrs.size() + "| ---connectBlue---" + connectBt + ",newFindBt = " + newFindBt);
            if (!TextUtils.isEmpty(newFindBt) &&
                    !TextUtils.isEmpty(connectBt) &&
                    newFindBt.substring(6).equals(connectBt.substring(6))) {
                isSame = true;
                break;
            }
        }
        return isSame;
    }

    private void findConnectedAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int a2dp = adapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int headset = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        int health = adapter.getProfileConnectionState(BluetoothProfile.HEALTH);

        int connectedProfile = -1;
        // Takes the first connected profile in the order A2DP, headset, health; devices on the
        // others are not listed.
        if (a2dp == BluetoothProfile.STATE_CONNECTED) {
            connectedProfile = BluetoothProfile.A2DP;
            LogUtils.i("onCreate:1 " + a2dp);

        } else if (headset == BluetoothProfile.STATE_CONNECTED) {
            connectedProfile = BluetoothProfile.HEADSET;
            LogUtils.i("onCreate:2 " + headset);

        } else if (health == BluetoothProfile.STATE_CONNECTED) {
            connectedProfile = BluetoothProfile.HEALTH;
            LogUtils.i("onCreate:3 " + health);

        }

        // With no connected profile no proxy is requested.
        if (connectedProfile != -1)
            adapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceDisconnected(int profile) {

                }

                @Override
                public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
                    List<BluetoothDevice> mDevices = bluetoothProfile.getConnectedDevices();
                    // The proxy is closed right after the device list is read; the list is only
                    // logged and nothing is stored.
                    adapter.closeProfileProxy(profile, bluetoothProfile);
                    if (mDevices != null && mDevices.size() > 0) {
                        for (BluetoothDevice device : mDevices) {
                            LogUtils.i("device name: " + device.getName() + ";"
                                    + device.getAddress());
                        }
                    } else {
                        LogUtils.i("mDevices is null");
                    }

                }
            }, connectedProfile);
    }

    PhoneStateListener phoneListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            //  state 当前状态
            // incomingNumber,貌似没有去电的API
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtils.d("--BleConService-phoneListener--挂断");
                    // Duration in milliseconds, e.g. off-hook at 1,000,000 and idle at 1,065,000
                    // gives 65000. A report goes out only for one of the three known call types,
                    // and setUserBehavir clears the type afterwards, so a later idle without a new
                    // type sends nothing.
                    if (isCall) {
                        MyConstants.callTime = System.currentTimeMillis() - firstCallTime;
                        if ("voiceCall".equals(MyConstants.startCallPhoneType)) {
                            setUserBehavir("语音发起", MyConstants.callPhoneNum, MyConstants.callTime + "");
                        } else if ("contactsClickCall".equals(MyConstants.startCallPhoneType)) {
                            setUserBehavir("通讯录点击发起", MyConstants.callPhoneNum, MyConstants.callTime + "");
                        } else if ("btnClickCall".equals(MyConstants.startCallPhoneType)) {
                            setUserBehavir("按钮拨号", MyConstants.callPhoneNum, MyConstants.callTime + "");
                        }
                    }
                    // The first idle after initData is skipped; later ones, such as the end of a
                    // call, queue an SCO reconnect unless one is running.
                    if (!firstInit) {
                        LogUtils.d("--BleConService-phoneListener--开启sco");
                        if (!isConnecting) {
                            ThreadPoolUtil.getInstance().submit(connectScoRunnable);
                        }
                    }
                    firstInit = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtils.d("--BleConService-phoneListener--响铃:来电号码" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //至少是拨号状态和接听状态，所以就不能做为区分是去电还是来点
                    LogUtils.d("--BleConService-phoneListener--接听");
                    // Off-hook covers both dialing and answering; the disconnect runnable clears
                    // needReConnectedSco, so neither the retry loop nor the receiver restores SCO
                    // until the idle branch queues a reconnect.
                    isCall = true;
                    firstCallTime = System.currentTimeMillis();
                    ThreadPoolUtil.getInstance().submit(disConnectScoRunnable);
                    break;

            }

        }

    };


    private void setUserBehavir(String sourceType, String callPhoneNumber, String callTime) {
        // Wraps one record of call type, user id, number, duration, time and position under
        // category "bleapp_call", serialises it with Gson and passes it to
        // MyUtils.sendUserBehavior with the token and the current milliseconds as a string.
        UploadBehavirCall uploadBehavirCall = new UploadBehavirCall();
        uploadBehavirCall.setCatagray("bleapp_call");
        UploadBehavirCall.DataBean dataBean = new UploadBehavirCall.DataBean();
        dataBean.setType(sourceType);
        dataBean.setUserid(MyConstants.USER_ID);
        dataBean.setCallto(callPhoneNumber);
        dataBean.setDuration(callTime);
        dataBean.setTimestamp(TimeUtils.getNowString());
        dataBean.setLat(MyConstants.USER_LAT);
        dataBean.setLng(MyConstants.USER_LNG);
        ArrayList<UploadBehavirCall.DataBean> dataBeans = new ArrayList<>();
        dataBeans.add(dataBean);
        uploadBehavirCall.setData(dataBeans);
        MyUtils.sendUserBehavior(this, MyConstants.USER_TOKEN,
                TimeUtils.getNowMills() + "", mGson.toJson(uploadBehavirCall));
        // Clearing the type means each call type that is set gets reported at most once.
        MyConstants.startCallPhoneType = "";
    }

}
