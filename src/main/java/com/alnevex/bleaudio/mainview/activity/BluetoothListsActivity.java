/*
 * Screen for binding the car's Bluetooth. It shows an on/off switch and a list that combines
 * devices already connected through FastBle with results from BLE scans. On each onResume,
 * findSysConnectBt uses reflection to collect the addresses of bonded classic devices the system
 * reports as connected, and this must run before a scan. Scanned devices whose MAC matches one of
 * those addresses from the seventh character onward are connected automatically. Connection
 * requests are posted as sticky BleDeviceEvents for another component to handle. The outcome comes
 * back as a BleConEvent, which refreshes the list and, when scoStatue is set, finishes the screen
 * and asks for the voice main view.
 */
package com.alnevex.bleaudio.mainview.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.adapter.DeviceAdapter;
import com.alnevex.bleaudio.mainview.msgevent.BleConEvent;
import com.alnevex.bleaudio.mainview.msgevent.BleDeviceEvent;
import com.alnevex.bleaudio.mainview.msgevent.ShowVoiceMainEvent;
import com.alnevex.bleaudio.mainview.music.utility.ThreadPoolUtil;
import com.alnevex.bleaudio.mainview.view.MyListView;
import com.alnevex.bleaudio.rtpermissions.PermissionsManager;
import com.alnevex.bleaudio.rtpermissions.PermissionsResultAction;
import com.alnevex.bleaudio.utils.MyConstants;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothListsActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_OPEN_GPS = 1;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tb_bluetooth_switch)
    ToggleButton tbBluetoothSwitch;
    @BindView(R.id.tv_bluetooth_statues)
    TextView tvBluetoothStatues;
    @BindView(R.id.btn_scan)
    Button btnScan;
    @BindView(R.id.list_device)
    MyListView listView_device;
    Context mContext;

    /**
     * Addresses of connected system Bluetooth devices, rebuilt by findSysConnectBt on every
     * onResume and read by hasSameEndAddr during scans.
     */
    ArrayList<String> connectedAddrs = new ArrayList<>();
    /**
     * Created on the first showLoading call and reused. It cannot be cancelled by the user, only
     * by dissmisLoading.
     */
    private AlertDialog loadDialog;


    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setStatusBarColor(this, R.color.clorStateBar);
        setContentView(R.layout.activity_bluetooth_lists);
        ButterKnife.bind(this);
        // Needed for onBleOpenEvent to receive BleConEvent. It is paired with the unregister call
        // in onDestroy.
        EventBus.getDefault().register(this);
        mContext = this;
        initView();
        // BLE scanning requires location permission. If a permission is denied the screen
        // finishes, and granting needs no extra step because onResume already starts the scan.
        PermissionsManager.getInstance()
                .requestPermissionsIfNecessaryForResult(this, new String[]{
                                "android.permission.ACCESS_COARSE_LOCATION",
                                "android.permission.ACCESS_FINE_LOCATION"
                        },
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted() {

                            }

                            @Override
                            public void onDenied(String permission) {
                                finish();
                            }
                        });


    }





    private void initView() {
        tvTitle.setText("绑定车辆");

        // When BLE is unsupported only a toast is shown, and the switch keeps its layout default.
        if (BleManager.getInstance().isSupportBle()) {
            if (BleManager.getInstance().isBlueEnable()) {
                tbBluetoothSwitch.setChecked(true);
                tvBluetoothStatues.setText("蓝牙已开启");

            } else {
                tbBluetoothSwitch.setChecked(false);
                tvBluetoothStatues.setText("蓝牙已关闭");
            }

        } else {
            ToastUtils.showShort("当前手机不支持蓝牙");
        }
        tbBluetoothSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already reflects the new state when the click arrives. Checked turns
                // Bluetooth on and scans. Unchecked turns it off and empties the device list.
                if (tbBluetoothSwitch.isChecked()) {
                    LogUtils.d("打开蓝牙");
                    BleManager.getInstance().enableBluetooth();

                    tvBluetoothStatues.setText("蓝牙已开启");
                    btnScan.callOnClick();

                } else {
                    LogUtils.d("关闭蓝牙");
                    BleManager.getInstance().disableBluetooth();
                    tvBluetoothStatues.setText("蓝牙已关闭");
                    mDeviceAdapter.clear();
                    mDeviceAdapter.notifyDataSetChanged();


                }
                btnScan.callOnClick();
            }
        });

        LogUtils.d("isBlueEnable():" + BleManager.getInstance().isBlueEnable() + ",isSupportBle():" + BleManager.getInstance().isSupportBle());


        // The toggle listener above refers to mDeviceAdapter, which is only assigned here. The
        // listener runs on a later click, by which point the adapter exists.
        mDeviceAdapter = new DeviceAdapter(this);
        mDeviceAdapter.setOnDeviceClickListener(new DeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onConnect(BleDevice bleDevice) {
                // Only devices not yet connected are handled. Scanning is stopped first, and the
                // request is posted sticky so a subscriber that registers later still receives it.
                if (!BleManager.getInstance().isConnected(bleDevice)) {
                    BleManager.getInstance().cancelScan();
                    //连接交给service处理
                    EventBus.getDefault().postSticky(new BleDeviceEvent(bleDevice));
                    ToastUtils.showShort("正在连接");

                }
            }

            @Override
            public void onDisConnect(BleDevice bleDevice) {
                // Disconnects only if still connected, but the toast and list refresh happen
                // either way.
                if (BleManager.getInstance().isConnected(bleDevice)) {
                    BleManager.getInstance().disconnect(bleDevice);
                }
                ToastUtils.showShort("蓝牙已经断开");
                mDeviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDetail(BleDevice bleDevice) {

            }
        });

        listView_device.setAdapter(mDeviceAdapter);
    }


    /**
     * Returns false when the location service is unavailable; otherwise it returns whether the GPS
     * provider is enabled.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void startScan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Each scan starts by dropping the previous scan results, while connected entries
                // are kept separately by the adapter.
                mDeviceAdapter.clearScanDevice();
                mDeviceAdapter.notifyDataSetChanged();
                btnScan.setText("停止扫描");
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                mDeviceAdapter.addDevice(bleDevice);
                mDeviceAdapter.notifyDataSetChanged();
                LogUtils.d("---onScanning---" + bleDevice + "hasame:" + hasSameEndAddr(bleDevice.getMac()));
                //与系统已连接蓝牙的地址后段相同，则自动进行连接
                if (hasSameEndAddr(bleDevice.getMac())) {
                    mDeviceAdapter.getmListener().onConnect(bleDevice);
                    BleManager.getInstance().cancelScan();

                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // The button label returns to its idle text when the scan ends, whether by timeout
                // or by cancelScan.
                btnScan.setText("刷新");
            }
        });
    }

    @OnClick({R.id.bt_list_tobt, R.id.btn_scan, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_list_tobt:

                // Opens the system Bluetooth settings and closes this screen, so the user returns
                // elsewhere afterwards.
                openSetting();
                finish();


                break;
            case R.id.btn_scan:

                // The scan is started from a pool thread rather than directly from the click
                // handler.
                ThreadPoolUtil.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        startScan();
                    }
                });

                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Replaces the adapter's connected entries with FastBle's current connected list, then makes
     * the list visible.
     */
    private void showConnectedDevice() {
        List<BleDevice> deviceList = BleManager.getInstance().getAllConnectedDevice();
        mDeviceAdapter.clearConnectedDevice();
        for (BleDevice bleDevice : deviceList) {
            mDeviceAdapter.addDevice(bleDevice);
        }
        mDeviceAdapter.notifyDataSetChanged();
        listView_device.setVisibility(View.VISIBLE);
    }

    private DeviceAdapter mDeviceAdapter;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before any scan so connectedAddrs is filled when hasSameEndAddr checks scan
        // results. A scan starts only when FastBle has no connected device.
        findSysConnectBt();
        LogUtils.d("---2BleConService---initData---bleConnectedAddress:" + MyConstants.bleConnectedAddress);

        showConnectedDevice();
        if (BleManager.getInstance().getAllConnectedDevice().size() == 0) {
            btnScan.callOnClick();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so it can update views directly. On success it sets the global
     * connected flag, refreshes the list and closes the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleOpenEvent(BleConEvent bleConEvent) {
        boolean bleLinked = bleConEvent.isBleLinked();
        if (bleLinked) {
            MyConstants.isBleConnected = true;
            showConnectedDevice();
            LogUtils.d("bleLinked:" + bleLinked);
            dissmisLoading();
            if (MyConstants.scoStatue) {
                finish();
                //进入语音主界面
                EventBus.getDefault().post(new ShowVoiceMainEvent(true));
            }

        } else {
            ToastUtils.showShort("连接失败");
        }

    }


    private void findSysConnectBt() {
        // Both the global address and the list are reset first, so a failed query leaves them
        // empty rather than stale.
        MyConstants.bleConnectedAddress = "";
        connectedAddrs.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Method method;
        try {
            // getConnectionState and isConnected are reached through reflection. Any failure is
            // caught and printed, ending the lookup with whatever was collected so far.
            method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            int state = (int) method.invoke(adapter, (Object[]) null);

            if (state == android.bluetooth.BluetoothAdapter.STATE_CONNECTED) {
                LogUtils.i("BLUETOOTH", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                LogUtils.i("BLUETOOTH", "devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                        LogUtils.i("BLUETOOTH", "connected:" + device.getName());
                        LogUtils.e("-----connected bluetooth----" + device.getName());
                        // With several connected devices, the global address ends up holding the
                        // last one in bonded-set iteration order, while the list keeps all of
                        // them.
                        MyConstants.bleConnectedAddress = device.getAddress();
                        connectedAddrs.add(device.getAddress());
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        if (connectedAddrs.size() == 0) {
        }
    }


    /**
     * Compares both addresses from index 6 onward, skipping the first two octets. For example,
     * "AA:BB:CC:DD:EE:FF" and "11:22:CC:DD:EE:FF" both yield "CC:DD:EE:FF" and match. Empty
     * addresses never match.
     */
    private boolean hasSameEndAddr(String newFindBt) {
        for (String connectedAddr : connectedAddrs) {
            if (!TextUtils.isEmpty(newFindBt) && !TextUtils.isEmpty(connectedAddr) && newFindBt.substring(6).equals(connectedAddr.substring(6))) {
                return true;
            }
        }
        return false;
    }


    private void openSetting() {
        Intent intent = new Intent();
        intent.setAction("android.settings.BLUETOOTH_SETTINGS");
        // NEW_TASK lets the settings screen open in its own task. A missing settings activity is
        // caught and only printed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reuses a single non-cancellable dialog, so repeated calls show the same instance.
     */
    public void showLoading() {
        if (loadDialog == null) {
            loadDialog = new AlertDialog.Builder(this).setMessage("连接车机蓝牙").setCancelable(false).create();
        }
        loadDialog.show();
    }

    public void dissmisLoading() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }


}
