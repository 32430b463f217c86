/*
 * Backs a ListView of BLE devices. The screen feeds scan results and connected devices into one
 * list, and each row asks BleManager for the device's live connection state to choose its status
 * text and buttons. None of the list-changing methods calls notifyDataSetChanged, so the caller
 * must do that after each change. Button taps go to a single OnDeviceClickListener.
 */
package com.alnevex.bleaudio.mainview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnevex.bleaudio.R;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 蓝牙设备列表：扫描到的和已连接的设备
 */
public class DeviceAdapter extends BaseAdapter {

    private Context mContext;
    private List<BleDevice> bleDeviceList = new ArrayList<>();
    private OnDeviceClickListener mListener;

    public DeviceAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 同一个key的设备只保留最新的一个
     */
    public void addDevice(BleDevice bleDevice) {
        // Drops every entry with the same key and then appends, so a device found again moves to
        // the end: adding A2 with A's key to [A, B] gives [B, A2].
        for (Iterator<BleDevice> it = bleDeviceList.iterator(); it.hasNext(); ) {
            if (it.next().getKey().equals(bleDevice.getKey())) {
                it.remove();
            }
        }
        bleDeviceList.add(bleDevice);
    }

    public void clearConnectedDevice() {
        clear(true);
    }

    public void clearScanDevice() {
        clear(false);
    }

    public void clear() {
        bleDeviceList.clear();
    }

    private void clear(boolean connected) {
        for (Iterator<BleDevice> it = bleDeviceList.iterator(); it.hasNext(); ) {
            // The state is queried at call time, so a device that connected after it was scanned
            // counts as connected.
            if (BleManager.getInstance().isConnected(it.next()) == connected) {
                it.remove();
            }
        }
    }

    @Override
    public int getCount() {
        return bleDeviceList.size();
    }

    @Override
    public BleDevice getItem(int position) {
        return bleDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every text, visibility and listener below is set on each call to
        // overwrite the previous device.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device, parent, false);
        }
        final BleDevice bleDevice = getItem(position);
        // A null name shows as the unknown-device label. The connection state decides both the
        // status text and which buttons are visible.
        boolean connected = BleManager.getInstance().isConnected(bleDevice);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(bleDevice.getName() == null ? "未知设备" : bleDevice.getName());
        ((TextView) convertView.findViewById(R.id.tv_mac)).setText(bleDevice.getMac());
        ((TextView) convertView.findViewById(R.id.tv_rssi)).setText("信号：" + bleDevice.getRssi() + " dBm");
        ((TextView) convertView.findViewById(R.id.tv_state)).setText(connected ? "已连接" : "未连接");
        View btnConnect = convertView.findViewById(R.id.btn_connect);
        View btnDisconnect = convertView.findViewById(R.id.btn_disconnect);
        View btnDetail = convertView.findViewById(R.id.btn_detail);
        // Connect shows only when the device is disconnected; disconnect and detail show only when
        // it is connected.
        btnConnect.setVisibility(connected ? View.GONE : View.VISIBLE);
        btnDisconnect.setVisibility(connected ? View.VISIBLE : View.GONE);
        btnDetail.setVisibility(connected ? View.VISIBLE : View.GONE);
        // A new listener on each call captures this row's current device, so a recycled row never
        // acts on the old one.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_connect) {
                    // setOnDeviceClickListener must have been called before any button can be
                    // tapped.
                    mListener.onConnect(bleDevice);
                } else if (v.getId() == R.id.btn_disconnect) {
                    mListener.onDisConnect(bleDevice);
                } else {
                    // Only the three buttons share this listener, so the remaining case is
                    // btn_detail.
                    mListener.onDetail(bleDevice);
                }
            }
        };
        btnConnect.setOnClickListener(click);
        btnDisconnect.setOnClickListener(click);
        btnDetail.setOnClickListener(click);
        return convertView;
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.mListener = listener;
    }

    public OnDeviceClickListener getmListener() {
        return mListener;
    }

    public interface OnDeviceClickListener {
        void onConnect(BleDevice bleDevice);

        void onDisConnect(BleDevice bleDevice);

        void onDetail(BleDevice bleDevice);
    }
}
