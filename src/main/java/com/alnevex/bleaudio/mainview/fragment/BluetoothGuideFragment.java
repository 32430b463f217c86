/*
 * Guide page whose only action opens the Bluetooth device list screen. It leaves the back key to
 * the host, binds its button with ButterKnife and releases the binding when its view is destroyed.
 */
package com.alnevex.bleaudio.mainview.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.BluetoothListsActivity;

/**
 * 蓝牙引导页：没有耳机连接时显示，引导用户去绑定耳机
 */
public class BluetoothGuideFragment extends BaseFragment {

    Unbinder unbinder;

    public static BluetoothGuideFragment newInstance() {
        return new BluetoothGuideFragment();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so any layout params on the root view are dropped.
        View view = View.inflate(getActivity(), R.layout.fragment_bluetooth_guide, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here rather than in onDestroy drops references to the destroyed view.
        unbinder.unbind();
    }

    @OnClick(R.id.bt_guide_bind)
    public void onViewClicked() {
        startActivity(new Intent(mContext, BluetoothListsActivity.class));
    }
}
