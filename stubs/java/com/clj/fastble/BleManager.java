// Stand-in for FastBle 2.2.x (not served): scan, connect, notify and write on android.bluetooth,
// every callback posted to the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long SCAN_TIMEOUT = 10000;

    private Application context;
    private BluetoothAdapter adapter;
    private Handler handler;
    private Scan scan;
    /** Links whose services are discovered, by device key. */
    private final ConcurrentHashMap<String, Link> links = new ConcurrentHashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        handler = new Handler(Looper.getMainLooper());
        scan = null;
        links.clear();
    }

    public boolean isSupportBle() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        adapter.enable();
    }

    public void disableBluetooth() {
        if (isBlueEnable()) adapter.disable();
    }

    /** Ends a running scan first; one scan runs at a time, for 10 s or until cancelScan. */
    public synchronized void scan(final BleScanCallback callback) {
        // Unlike FastBle, which answers onScanStarted(false) and keeps the running scan, this stub
        // stops the running scan, whose onScanFinished follows, and then starts a new one.
        cancelScan();
        final BluetoothLeScanner scanner = isBlueEnable() ? adapter.getBluetoothLeScanner() : null;
        handler.post(() -> callback.onScanStarted(scanner != null));
        if (scanner == null) return;
        scan = new Scan(callback, scanner);
        handler.postDelayed(scan, SCAN_TIMEOUT);
        scanner.startScan(scan);
    }

    public synchronized void cancelScan() {
        stop(scan);
    }

    private synchronized void stop(final Scan s) {
        if (s == null || s != scan) return;
        scan = null;
        handler.removeCallbacks(s);
        if (isBlueEnable()) s.scanner.stopScan(s);
        handler.post(() -> {
            s.finished = true;
            s.callback.onScanFinished(s.found);
        });
    }

    public BluetoothGatt connect(BleDevice bleDevice, final BleGattCallback callback) {
        if (!isBlueEnable()) {
            handler.post(() -> callback.onConnectFail(new BleException(-1, "Bluetooth is off")));
            return null;
        }
        Link link = new Link(bleDevice, callback);
        handler.post(callback::onStartConnect);
        link.gatt = bleDevice.getDevice().connectGatt(context, false, link);
        return link.gatt;
    }

    /** Ends the link at once; onDisConnected(true, ...) follows on the callback given to connect. */
    public void disconnect(BleDevice bleDevice) {
        Link link = link(bleDevice);
        if (link == null) return;
        link.active = true;
        link.gatt.disconnect();
        link.onConnectionStateChange(link.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    public boolean isConnected(BleDevice bleDevice) {
        return link(bleDevice) != null;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Link link : links.values()) list.add(link.device);
        return list;
    }

    /** Enables the characteristic's notifications here and on the device (its CCCD descriptor). */
    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        Link link = link(bleDevice);
        BluetoothGattCharacteristic ch = characteristic(link, uuidService, uuidNotify);
        BluetoothGattDescriptor cccd = ch == null ? null : ch.getDescriptor(CCCD);
        if (cccd == null || !link.gatt.setCharacteristicNotification(ch, true)) {
            fail(link, "notify", callback, null);
            return;
        }
        link.notify = callback;
        link.notifyUuid = ch.getUuid();
        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!link.gatt.writeDescriptor(cccd)) fail(link, "notify", callback, null);
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, final BleWriteCallback callback) {
        Link link = link(bleDevice);
        BluetoothGattCharacteristic ch = characteristic(link, uuidService, uuidWrite);
        if (ch == null) {
            fail(link, "write", null, callback);
            return;
        }
        link.write = callback;
        // The whole array goes out in one write, and success reports 1 of 1, unlike FastBle, which
        // by default splits data into 20-byte packets and reports the count for each packet.
        ch.setValue(data);
        if (!link.gatt.writeCharacteristic(ch)) fail(link, "write", null, callback);
    }

    private Link link(BleDevice bleDevice) {
        return bleDevice == null ? null : links.get(bleDevice.getKey());
    }

    private static BluetoothGattCharacteristic characteristic(Link link, String uuidService, String uuidChara) {
        BluetoothGattService service = link == null ? null : link.gatt.getService(UUID.fromString(uuidService));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuidChara));
    }

    private void fail(Link link, String what, final BleNotifyCallback notify, final BleWriteCallback write) {
        final BleException e = new BleException(-1, link == null ? "device not connected"
                : "characteristic cannot " + what);
        handler.post(() -> {
            if (notify != null) notify.onNotifyFailure(e);
            else write.onWriteFailure(e);
        });
    }

    private static BleException gattError(int status) {
        return new BleException(status, "GATT status " + status);
    }

    private class Scan extends ScanCallback implements Runnable {
        final BleScanCallback callback;
        final BluetoothLeScanner scanner;
        final List<BleDevice> found = new ArrayList<>();
        boolean finished;

        Scan(BleScanCallback callback, BluetoothLeScanner scanner) {
            this.callback = callback;
            this.scanner = scanner;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final BleDevice d = new BleDevice(result.getDevice(), result.getRssi());
            handler.post(() -> {
                if (finished) return;
                callback.onLeScan(d);
                for (BleDevice f : found) if (f.getMac().equals(d.getMac())) return;
                found.add(d);
                callback.onScanning(d);
            });
        }

        @Override
        public void run() {
            stop(this);
        }
    }

    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean active, connected, closed;
        BleNotifyCallback notify;
        UUID notifyUuid;
        BleWriteCallback write;

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, int newState) {
            if (closed) return;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                closed = true;
                g.close();
                links.remove(device.getKey(), this);
                final boolean was = connected;
                handler.post(() -> {
                    if (was) callback.onDisConnected(active, device, g, status);
                    else callback.onConnectFail(gattError(status));
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            if (closed) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                onConnectionStateChange(g, status, BluetoothProfile.STATE_DISCONNECTED);
                return;
            }
            connected = true;
            links.put(device.getKey(), this);
            handler.post(() -> callback.onConnectSuccess(device, g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            final BleNotifyCallback n = notify;
            if (n == null || !descriptor.getCharacteristic().getUuid().equals(notifyUuid)) return;
            handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) n.onNotifySuccess();
                else n.onNotifyFailure(gattError(status));
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            final BleNotifyCallback n = notify;
            final byte[] value = ch.getValue();
            if (n != null && ch.getUuid().equals(notifyUuid)) handler.post(() -> n.onCharacteristicChanged(value));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, final int status) {
            final BleWriteCallback w = write;
            final byte[] value = ch.getValue();
            if (w == null) return;
            handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) w.onWriteSuccess(1, 1, value);
                else w.onWriteFailure(gattError(status));
            });
        }
    }
}
