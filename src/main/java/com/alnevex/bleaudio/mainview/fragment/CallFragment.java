/*
 * Keeps an in-memory copy of the phone's contact numbers, refilled from the contacts provider
 * whenever the page is created or shown again. Taps and voice requests both end in call. call asks
 * for CALL_PHONE and, once it is granted, records the number and a source label in MyConstants
 * before starting the dial intent. Voice requests arrive as sticky JsonDuiData events, which this
 * page consumes only when ParseUtils.getTask returns 1.
 */
package com.alnevex.bleaudio.mainview.fragment;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.dds.ParseUtils;
import com.alnevex.bleaudio.mainview.adapter.BaseViewHolder;
import com.alnevex.bleaudio.mainview.adapter.MyBaseAdapter;
import com.alnevex.bleaudio.mainview.msgevent.JsonDuiData;
import com.alnevex.bleaudio.rtpermissions.PermissionsManager;
import com.alnevex.bleaudio.rtpermissions.PermissionsResultAction;
import com.alnevex.bleaudio.utils.MyConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话页：通讯录列表，点击拨号；键盘按钮切到拨号盘（下标6）；语音打电话（task 1）拨打语音说出的联系人或号码
 */
public class CallFragment extends BaseFragment {

    @BindView(R.id.rv_contacts)
    RecyclerView rvContacts;
    Unbinder unbinder;
    /** 每项 {姓名, 号码} */
    private List<String[]> contacts = new ArrayList<>();
    private MyBaseAdapter<String[]> adapter;

    public static CallFragment newInstance() {
        return new CallFragment();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_call, null);
        unbinder = ButterKnife.bind(this, view);
        // The adapter wraps the contacts list itself, so loadContacts refills that same list and
        // then only needs to notify.
        adapter = new MyBaseAdapter<String[]>(mContext, R.layout.item_contact, contacts) {
            @Override
            public void convert(BaseViewHolder holder, final String[] contact, int position) {
                holder.setText(R.id.tv_contact_name, contact[0]);
                holder.setText(R.id.tv_contact_number, contact[1]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        call(contact[1], "contactsClickCall");
                    }
                });
            }
        };
        rvContacts.setLayoutManager(new LinearLayoutManager(mContext));
        rvContacts.setAdapter(adapter);
        // Must run after the adapter exists, because loadContacts ends by notifying it.
        loadContacts();
        // Registered after the list is loaded, so a sticky voice request delivered on registration
        // can already be matched against contacts.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloaded each time the page is shown, so contacts edited while it was hidden appear.
            loadContacts();
        }
    }

    private void loadContacts() {
        // Cleared first so repeated loads do not duplicate rows.
        contacts.clear();
        // One row per phone number, sorted by display name, so a contact with two numbers appears
        // twice.
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // null when the contacts provider is not there
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.iv_keybord_switch_dail)
    public void onViewClicked() {
        // Shows the fragment at index 6 of the host's list and hides the rest.
        FragmentUtils.showHide(6, mActivity.fragmentArrayList);
    }

    /**
     * 导航结果（task 4、5）也用 JsonDuiData，这里只处理打电话
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onVoiceCall(JsonDuiData jsonDuiData) {
        // Other tasks return without removing the sticky event, which stays available for other
        // subscribers.
        if (ParseUtils.getTask(jsonDuiData.getDuiData()) != 1) {
            return;
        }
        // Removed so the same request is not delivered again when a subscriber registers later.
        EventBus.getDefault().removeStickyEvent(jsonDuiData);
        String name = "";
        String number = "";
        try {
            JSONObject param = new JSONObject(jsonDuiData.getDuiData()).getJSONObject("dm")
                    .getJSONObject("command").getJSONObject("param");
            // optString yields an empty string for an absent key, and both values stay empty if
            // the JSON lacks dm.command.param.
            name = param.optString("name");
            number = param.optString("number");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs only while no number is known and stops at the first exact name match. For name Li
        // and contacts [Wang 1, Li 2, Li 3], number becomes 2.
        for (int i = 0; TextUtils.isEmpty(number) && i < contacts.size(); i++) {
            if (contacts.get(i)[0].equals(name)) {
                number = contacts.get(i)[1];
            }
        }
        if (TextUtils.isEmpty(number)) {
            // The toast names the spoken contact, and that name is empty when the data had none.
            ToastUtils.showShort("通讯录中没有找到" + name);
        } else {
            call(number, "voiceCall");
        }
    }

    private void call(final String number, final String type) {
        // ACTION_CALL dials directly and needs CALL_PHONE. If the permission is denied, nothing
        // happens.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                new String[]{Manifest.permission.CALL_PHONE}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // Recorded before the dial starts, so code that reads MyConstants during
                        // the call sees the number and whether it came from a tap or from voice.
                        MyConstants.callPhoneNum = number;
                        MyConstants.startCallPhoneType = type;
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
