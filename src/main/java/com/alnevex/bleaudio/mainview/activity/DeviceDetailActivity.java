/*
 * Shows the BLE device passed in the intent extra "device", binds the local service, asks it to
 * connect by MAC, and enables notifications on a matched GATT characteristic once the service
 * reports a connection. Connection state reaches the screen only through broadcasts. A connected
 * action sets canConnectBle and a disconnected one clears it, while a handler polls that flag,
 * first after 3 seconds and then every second, before scanning the services. The characteristic
 * found by a scan is kept in writeCharacteristic, which the button handler and the speech
 * broadcast then use to send strings through the service. On creation the screen also reads the
 * classic A2DP and headset profile states and reports them with toasts.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.service.BlueToothleService;
import com.clj.fastble.data.BleDevice;

import java.util.List;

// 本页面，会进行蓝牙的key的连接，但不进行音频的连接。
public class DeviceDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Filled by initData before initView and initService run, so both see it; if the extra is
     * absent it stays null and onServiceConnected closes the screen.
     */
    private BleDevice mBluetoothDevice;//用来接收前一个页面发来的蓝牙对象
    private TextView tv_devicename, tv_deviceaddress, tv_devicestate, tv_key;
    /**
     * btn_startrecord starts disabled and is switched on and off by connectSuccess, connectFailed,
     * connectBleAction and startRecord; btn_startkeylistener writes a fixed test string.
     */
    private Button btn_startrecord, btn_startkeylistener;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; every method that scans
     * or writes through it relies on binding having finished.
     */
    private BlueToothleService mBlueToothleService;// 定义一个连接对象
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            //Service意外断开时执行
            mBlueToothleService.disconnect();
            mBlueToothleService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //当service通过bindService连接到Activity的时候执行这个
            mBlueToothleService = ((BlueToothleService.LocalBinder) service).getService();
            //下面这个if是当使用service的时候判断连接到系统的蓝牙是否可用，以及是否收到了要连接的设备
            if (!mBlueToothleService.initialize() || mBluetoothDevice == null) {
                // Returning here means the poll below is never scheduled; finishing leads to
                // onDestroy, which unbinds and unregisters.
                finish();
                return;
            }
            //初始化之后直接连接蓝牙
            boolean result = mBlueToothleService.connection(mBluetoothDevice.getMac());
            // The return value is only logged; what the screen shows comes from the connected and
            // disconnected broadcasts handled later.
            if (result) {
                Log.d("goc", "connect success");
            } else {
                Log.d("goc", "connect failed");
            }

            // 3秒后开始循环检查是否可以读取keys
            h.postDelayed(rInitBle, 3000);

        }
    };

    /**
     * Created with the main thread's looper when the activity is built, so posted runnables run on
     * the UI thread and may touch views.
     */
    Handler h = new Handler();
    /**
     * Written by connectSuccess and connectFailed from the receiver and read by rInitBle, all on
     * the main thread.
     */
    boolean canConnectBle = false;

    /**
     * Example: if the service connects at 0s and the connected broadcast arrives at 4.5s, checks
     * run at 3s, 4s and 5s; at 5s connectBleAction runs and the runnable stops reposting itself.
     * Without a connection it keeps polling until onDestroy removes it.
     */
    private Runnable rInitBle = new Runnable() {
        @Override
        public void run() {
            if (canConnectBle) {
                connectBleAction();
            }
            // 1 sec goto check
            else {
                h.postDelayed(rInitBle, 1000);
            }
        }
    };

    /**
     * Registering the receiver before initService means it is already listening when the service
     * begins connecting; initView must follow initData so the device labels can be filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicedetail);
        //注册广播接收器,这一步是把创建的广播接收器注册到手机系统里面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // 13以下没有RECEIVER_NOT_EXPORTED，用本应用的签名级权限，其他应用发的广播收不到
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        initData();
        initView();
        initEvents();
        initService();
    }

    //创建service连接
    private void initService() {
        Intent gattServiceIntent = new Intent(this, BlueToothleService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; onServiceConnected arrives
        // later on the main thread.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }
    /**
     * Grows as checkBtConnection and its profile proxy callback append status text; it is never
     * cleared.
     */
    private String connectInfor = "";

    /**
     * Set true only when a connected classic device is named "R111"; once true it stays true.
     */
    boolean beConnectOk = false;

    /**
     * When notifications were enabled the button is disabled because nothing is left to do;
     * otherwise it is enabled and relabelled so a tap runs startRecord.
     */
    void connectBleAction() {
        if (startReadOutBle()) {
            btn_startrecord.setEnabled(false);
        } else {
            // reconnect
            btn_startrecord.setEnabled(true);
            btn_startrecord.setText("RE CONNECT BLE");
        }
    }

    /**
     * Walks every GATT service and characteristic, enables notifications on each match of the key
     * service and characteristic UUIDs, and returns true if at least one matched. An empty service
     * list returns false. With several matches, the last one ends up in writeCharacteristic.
     */
    private boolean startReadOutBle() {
        boolean beConnected = false;

        List<BluetoothGattService> gattServices = mBlueToothleService.getSupportedGattServices();
        int i = 0;
        for (BluetoothGattService bluetoothGattService : gattServices) {
            Log.d("gc001", "keys: list(" + i + ")=" + bluetoothGattService.getType() + ">>>" + bluetoothGattService.getUuid().toString() + "---" + DEVICE_KEY_SERVICE_UUID);
            i++;
            // Compares the string form of the UUID without regard to case.
            if (DEVICE_KEY_SERVICE_UUID.equalsIgnoreCase(bluetoothGattService.getUuid().toString())) {
                List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristics) {
                    Log.d("gc002", "keys: list(" + i + ")=" + bluetoothGattService.getType() + ">>>" + bluetoothGattCharacteristic
                            .getUuid().toString() + "---" + DEVICE_KEY_CHARACTERISTIC_UUID);

                    if (DEVICE_KEY_CHARACTERISTIC_UUID.equalsIgnoreCase(bluetoothGattCharacteristic.getUuid().toString())) {
                        // 开启监听器，监听BLE key，并在byte[]中获取到。
                        mBlueToothleService.setCharacteristicNotification(bluetoothGattCharacteristic, true);
                        Log.d("goc", "start listener");
                        beConnected = true;
                        writeCharacteristic = bluetoothGattCharacteristic;

                    }


                }
            }
        }
        return beConnected;
    }

    /**
     *  检查经典蓝牙a2dp和headset协议的连接状态，并提示连接信息。
     */
    private void checkBtConnection() {

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int a2dp = adapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int headset = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        adapter.getProfileConnectionState(BluetoothProfile.HEALTH);
        // Stays -1 when neither profile is connected. The headset check comes second, so when both
        // are connected HEADSET wins. Example: A2DP connected and headset not gives A2DP here, and
        // connectInfor receives the A2DP text plus the headset warning.
        int connectedProfile = -1;

        if (a2dp == BluetoothProfile.STATE_CONNECTED) {
            connectedProfile = BluetoothProfile.A2DP;
            connectInfor += "通话连接正常";
        }

        if (headset == BluetoothProfile.STATE_CONNECTED) {
            connectedProfile = BluetoothProfile.HEADSET;
            connectInfor += "   蓝牙耳机连接正常，可以使用蓝牙MIC 录音";
        } else {
            connectInfor += "不能使用蓝牙MIC录音请重新连接";
        }

        if (connectedProfile != -1) {
            // The proxy is delivered asynchronously through the listener, so the text added below
            // reaches connectInfor after the toast at the end of this method.
            adapter.getProfileProxy(DeviceDetailActivity.this, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceDisconnected(int profile) {
                    Toast.makeText(DeviceDetailActivity.this,profile+"",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
                    // The device list is read before the proxy is closed, so the loop below still
                    // has its data.
                    adapter.closeProfileProxy(profile, proxy);
                    if (mDevices != null && mDevices.size() > 0) {
                        for (BluetoothDevice device : mDevices) {
                            Toast.makeText(DeviceDetailActivity.this,device.getName() + "," + device.getAddress(),Toast.LENGTH_SHORT).show();
                            if ("R111".equals(device.getName())) {
                                beConnectOk = true;
                            }
                        }
                    }else {
                        Toast.makeText(DeviceDetailActivity.this,"mDevices is null",Toast.LENGTH_SHORT).show();
                    }
                    // Appends the R111 result to the text already built, and the toast below shows
                    // the whole accumulated string.
                    if (beConnectOk)
                        connectInfor += ("正确连接到R111");
                    else
                        connectInfor += ("清连接到 R111 蓝牙设备");

                    Toast.makeText(DeviceDetailActivity.this,connectInfor,Toast.LENGTH_LONG).show();
                }
            }, connectedProfile);
        }

        // Shown at once with the profile text only; the proxy callback later shows a second toast
        // with the R111 result added.
        Toast.makeText(this,connectInfor,Toast.LENGTH_LONG).show();
    }


    /**
     * The record path pairs this service UUID with DEVICE_CHARACTERISTIC_UUID.
     */
    public static final String DEVICE_SERVICE_UUID = "0000180b-0000-1000-8000-00805f9b34fb";
    public static final String DEVICE_CHARACTERISTIC_UUID = "00010203-0405-0607-0809-0a0b0c0d2b18";


    /**
     * Same service UUID string as above, paired here with a different characteristic for the key
     * path.
     */
    public static final String DEVICE_KEY_SERVICE_UUID = "0000180b-0000-1000-8000-00805f9b34fb";
    public static final String DEVICE_KEY_CHARACTERISTIC_UUID = "00002a25-0000-1000-8000-00805f9b34fb";


    /**
     * The pending poll is removed first so it cannot reach the service after unbinding; unbind and
     * unregister undo the two registrations made in onCreate.
     */
    @Override
    protected void onDestroy() {
        h.removeCallbacks(rInitBle);
        unbindService(mServiceConnection);
        unregisterReceiver(mGattUpdateReceiver);
        super.onDestroy();
    }

    private void initEvents() {
        btn_startrecord.setOnClickListener(this);
        btn_startkeylistener.setOnClickListener(this);
    }

    /**
     * Clearing the flag only affects rInitBle while it is still polling; after connectBleAction
     * has run, nothing reschedules it.
     */
    protected void connectFailed() {
        tv_devicestate.setText("deviceState:disconnected");
        btn_startrecord.setEnabled(false);
        canConnectBle = false;
    }

    /**
     * Enabling the button lets the user run startRecord as soon as the link is up, even before the
     * poll scans the services.
     */
    protected void connectSuccess() {
        tv_devicestate.setText("deviecState:connected");
        btn_startrecord.setEnabled(true);
        canConnectBle = true;
        
    }

    /**
     * The device name and address are appended to whatever text the layout already gives those
     * views; a device with an empty name shows a placeholder. checkBtConnection runs last, after
     * the views are bound.
     */
    private void initView() {
        tv_devicename = (TextView) findViewById(R.id.tv_devicename);
        tv_deviceaddress = (TextView) findViewById(R.id.tv_deviceaddress);
        tv_devicestate = (TextView) findViewById(R.id.tv_devicestate);
        tv_key = (TextView) findViewById(R.id.tv_key);
        btn_startrecord = (Button) findViewById(R.id.btn_startrecord);
        btn_startkeylistener = (Button) findViewById(R.id.btn_startkeylistener);

        // init BLE button
        btn_startrecord.setEnabled(false);

        if (mBluetoothDevice != null) {
            if (TextUtils.isEmpty(mBluetoothDevice.getName())) {
                tv_devicename.append("device no name");
            } else {
                tv_devicename.append(mBluetoothDevice.getName());
            }
            tv_deviceaddress.append(mBluetoothDevice.getMac());
        }

        checkBtConnection();
    }

    private void initData() {
        // The device is read from the extra named "device"; null if the extra is missing.
        mBluetoothDevice = getIntent().getParcelableExtra("device");
    }
    /**
     * Null until startReadOutBle or startRecord finds a matching characteristic; the later of the
     * two scans replaces the earlier value.
     */
    BluetoothGattCharacteristic writeCharacteristic;

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference to the views stored in initView.
        if (v == btn_startrecord) {
            startRecord();
        } else if (v == btn_startkeylistener) {
            // A fixed ten-digit string, written through the service to the characteristic kept by
            // the last scan.
            String order = "0123456789";
            mBlueToothleService.write(writeCharacteristic, order);
        }
    }

    private void startKeyListener() {
        List<BluetoothGattService> gattServices = mBlueToothleService.getSupportedGattServices();
        int i = 0;
        for (BluetoothGattService bluetoothGattService : gattServices) {
            Log.d("gc001", "keys: list(" + i + ")=" + bluetoothGattService.getType() + ">>>" + bluetoothGattService.getUuid().toString() + "---" + DEVICE_KEY_SERVICE_UUID);
            i++;
            if (DEVICE_KEY_SERVICE_UUID.equalsIgnoreCase(bluetoothGattService.getUuid().toString())) {
                List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristics) {
                    Log.d("gc002", "keys: list(" + i + ")=" + bluetoothGattService.getType() + ">>>" + bluetoothGattCharacteristic
                            .getUuid().toString() + "---" + DEVICE_KEY_CHARACTERISTIC_UUID);

                    if (DEVICE_KEY_CHARACTERISTIC_UUID.equalsIgnoreCase(bluetoothGattCharacteristic.getUuid().toString())) {
                        // 开启监听器，监听BLE key，并在byte[]中获取到。
                        mBlueToothleService.setCharacteristicNotification(bluetoothGattCharacteristic, true);
                        Log.d("goc", "start listener");
                    }
                }
            }
        }


    }

    /**
     * The button is disabled first so repeated taps cannot start a second scan; it is enabled
     * again by the next connected broadcast. Matching the record service and characteristic
     * enables notifications and replaces writeCharacteristic.
     */
    private void startRecord() {
        btn_startrecord.setEnabled(false);
        List<BluetoothGattService> gattServices = mBlueToothleService.getSupportedGattServices();
        for (BluetoothGattService bluetoothGattService : gattServices) {
            if (DEVICE_SERVICE_UUID.equalsIgnoreCase(bluetoothGattService.getUuid().toString())) {
                List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristics) {
                    if (DEVICE_CHARACTERISTIC_UUID.equalsIgnoreCase(bluetoothGattCharacteristic.getUuid().toString())) {
                        // 开启监听器
                        mBlueToothleService.setCharacteristicNotification(bluetoothGattCharacteristic, true);
                        Log.d("goc", "start listener");
                        writeCharacteristic = bluetoothGattCharacteristic;
                    }
                }
            }


        }


    }

    //定义广播接收器
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Dispatches on the action string; only the connect, disconnect, transmission-speed and
        // speech actions change state or the screen.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d("goc_zhw", action);
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                //连接成功,更新连接状态
                connectSuccess();
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                //断开连接
                connectFailed();
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                //发现可用服务,不做处理
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                //收到了蓝牙数据,不做处理
            } else if ("com.example.bluetooth.le.ACTION_RSSI".equals(action)) {
                //信号强度,不做处理
            } else if ("com.example.bluetooth.le.ACTION_WRITE_DATA".equals(action)) {
                //写入完成,不做处理
            } else if ("com.example.bluetooth.le.ACTION_TRANSMISSION_SPEED".equals(action)) {
                //获取到key
                byte[] key = intent.getByteArrayExtra("com.example.bluetooth.le.ACTION_TRANSMISSION_SPEED");

                // The key bytes are shown as lowercase hex, for example {0x01, 0xAB} gives
                // "key:01ab".
                tv_key.setText("key:" + bytesToHexString(key));
            } else if ("com.example.bluetooth.le.ACTION_SPEECH".equals(action)) {
                //要录音了
                final String str = intent.getStringExtra("BTSPEECH");

                // Sends the text from the "BTSPEECH" extra through the characteristic kept by the
                // last scan.
                mBlueToothleService.write(writeCharacteristic, str);

            }
        }
    };

    //创建广播接收器的IntentFilter
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Static because it reads no instance state; both registerReceiver variants in onCreate
        // use this filter.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_RSSI");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_RSSI");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_WRITE_DATA");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_TRANSMISSION_SPEED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_SPEECH");
        return intentFilter;
    }

    /**
     * Returns null for null or empty input. Each byte is masked with 0xFF so negative values map
     * to 0..255, then padded to two hex digits. Example: {15, -1} gives "f" padded to "0f", then
     * 255 gives "ff", so the result is "0fff".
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
}
