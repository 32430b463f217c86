/*
 * Runs a bound service that owns one GATT connection to a BLE device and reports its events as
 * broadcasts limited to this app. A client binds, gets the instance through LocalBinder, calls
 * initialize to fetch the adapter, then connection with a device address. The callback announces
 * the connection, starts service discovery and announces its result, after which the client can
 * read getSupportedGattServices, enable notifications and write. Finished writes and incoming
 * notifications are reported through their own actions.
 */
package com.alnevex.bleaudio.mainview.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 直接用系统GATT连接BLE设备，状态和数据以 com.example.bluetooth.le.* 广播发出（DeviceDetailActivity接收）
 */
public class BlueToothleService extends Service {
    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_WRITE_DATA = "com.example.bluetooth.le.ACTION_WRITE_DATA";
    // 通知收到的数据，byte[]放在同名的extra里
    public final static String ACTION_TRANSMISSION_SPEED = "com.example.bluetooth.le.ACTION_TRANSMISSION_SPEED";
    /**
     * The standard Client Characteristic Configuration descriptor UUID; writing this descriptor
     * tells the device to start or stop sending notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Status codes are ignored except in onServicesDiscovered; each handled event becomes one
     * broadcast.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(new Intent(ACTION_GATT_CONNECTED));
                // Discovery starts as soon as the link is up; its result comes back in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A failed discovery sends no broadcast at all.
                broadcastUpdate(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Sent whatever the status, so receivers learn that a write finished, not that it
            // succeeded.
            broadcastUpdate(new Intent(ACTION_WRITE_DATA));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The notified bytes travel in an extra keyed by the action name itself.
            broadcastUpdate(new Intent(ACTION_TRANSMISSION_SPEED)
                    .putExtra(ACTION_TRANSMISSION_SPEED, characteristic.getValue()));
        }
    };

    private void broadcastUpdate(Intent intent) {
        // setPackage limits delivery to receivers in this app.
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    public class LocalBinder extends Binder {
        public BlueToothleService getService() {
            return BlueToothleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Releases the GATT client when the service is destroyed.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        super.onDestroy();
    }

    /**
     * 蓝牙不可用（没有适配器或未打开）时返回false
     */
    public boolean initialize() {
        // Must run before connection, which uses this adapter without a check.
        mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public boolean connection(String address) {
        // Any earlier connection is closed first, so at most one GATT object is held.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // With autoConnect false a direct connection attempt is made rather than a background
        // wait.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // Only requests disconnection; the GATT object stays open until the next connection or
            // onDestroy, and the result arrives as ACTION_GATT_DISCONNECTED.
            mBluetoothGatt.disconnect();
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Empty before any connection; after connecting it stays empty until discovery completes.
        return mBluetoothGatt == null ? new ArrayList<BluetoothGattService>() : mBluetoothGatt.getServices();
    }

    /**
     * 本地开关通知，并写设备的CCCD描述符
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Local enabling alone is not enough, because the device only sends once its descriptor is
        // written too; a characteristic without the descriptor is only switched locally.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * 没找到特征值（null）时什么也不写
     */
    public boolean write(BluetoothGattCharacteristic characteristic, String data) {
        if (characteristic == null || mBluetoothGatt == null) {
            return false;
        }
        // Bytes come from the platform default charset, UTF-8 on Android. The return value only
        // says whether the write was queued; completion is reported through ACTION_WRITE_DATA.
        characteristic.setValue(data.getBytes());
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }
}
