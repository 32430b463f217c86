/*
 * Shows a phone keypad: digit buttons append to the number text, the delete icon removes one
 * character on tap and clears all on long press, and the call button logs an analytics event and
 * then dials with ACTION_CALL once the CALL_PHONE permission is held. The back and keyboard-switch
 * icons show the fragment at index 1 of the activity's fragment list. Views are bound in
 * onCreateView and released in onDestroyView, and initData must run right after binding because it
 * touches bound views and caches the host activity.
 */
package com.alnevex.bleaudio.mainview.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.MainActivity;
import com.alnevex.bleaudio.mainview.entity.UploadBehavirCall;
import com.alnevex.bleaudio.rtpermissions.PermissionsManager;
import com.alnevex.bleaudio.rtpermissions.PermissionsResultAction;
import com.alnevex.bleaudio.utils.MyConstants;
import com.alnevex.bleaudio.utils.MyUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class DailFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @BindView(R.id.iv_keybord_switch_call)
    ImageView ivKeybordSwitchCall;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_phone_number)
    TextView etPhoneNumber;
    @BindView(R.id.iv_del_phone_number)
    ImageView ivDelPhoneNumber;
    @BindView(R.id.btn_1)
    ImageButton btn1;
    @BindView(R.id.btn_2)
    ImageButton btn2;
    @BindView(R.id.btn_3)
    ImageButton btn3;
    @BindView(R.id.btn_4)
    ImageButton btn4;
    @BindView(R.id.btn_5)
    ImageButton btn5;
    @BindView(R.id.btn_6)
    ImageButton btn6;
    @BindView(R.id.btn_7)
    ImageButton btn7;
    @BindView(R.id.btn_8)
    ImageButton btn8;
    @BindView(R.id.btn_9)
    ImageButton btn9;
    @BindView(R.id.btn_t)
    ImageButton btnT;
    @BindView(R.id.btn_0)
    ImageButton btn0;
    @BindView(R.id.btn_d)
    ImageButton btnD;
    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView unbinds it, after which
     * the bound view fields are null.
     */
    Unbinder unbinder;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.btn_call)
    ImageButton btnCall;
    private String mParam1;
    private String mParam2;
    private FragmentManager mSfm;
    private MainActivity mainActivity;

    /**
     * Created in initData and used only by setUserBehavir to serialize the upload payload, so that
     * method depends on onCreateView having run.
     */
    private Gson mGson;

    public DailFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty bundle, so onCreate sees non-null arguments but both param keys read back
     * as null.
     */
    public static DailFragment newInstance() {
        DailFragment fragment = new DailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = View.inflate(getActivity(), R.layout.fragment_dail, null);

        // Binding must come before initData, which sets the title and a listener on bound views
        // that would otherwise still be null.
        unbinder = ButterKnife.bind(this, view);

        initData();

        return view;
    }

    private void initData() {

        mGson = new Gson();

        // Assumes the host is MainActivity; any other host makes this cast throw
        // ClassCastException.
        mainActivity = (MainActivity) getActivity();
        mSfm = mainActivity.mSfm;
        tvTitle.setText("电话");

        // Returning true consumes the long press, so the ordinary click, which deletes one
        // character, does not also fire.
        ivDelPhoneNumber.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                etPhoneNumber.setText("");
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.iv_keybord_switch_call, R.id.iv_del_phone_number,
            R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6,
            R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_call, R.id.btn_d, R.id.btn_t, R.id.iv_back})
    public void onViewClicked(View view) {
        // Each digit button appends one character, so pressing 1, 2, 3 gives "123"; btn_t and
        // btn_d are wired to this method but have no case, so they reach default and add nothing.
        switch (view.getId()) {
            case R.id.iv_del_phone_number:
                delete();
                break;
            case R.id.btn_0:
                etPhoneNumber.append("0");
                break;
            case R.id.btn_1:
                etPhoneNumber.append("1");
                break;
            case R.id.btn_2:
                etPhoneNumber.append("2");
                break;
            case R.id.btn_3:
                etPhoneNumber.append("3");
                break;
            case R.id.btn_4:
                etPhoneNumber.append("4");
                break;
            case R.id.btn_5:
                etPhoneNumber.append("5");
                break;
            case R.id.btn_6:
                etPhoneNumber.append("6");
                break;
            case R.id.btn_7:
                etPhoneNumber.append("7");
                break;
            case R.id.btn_8:
                etPhoneNumber.append("8");
                break;
            case R.id.btn_9:
                etPhoneNumber.append("9");
                break;

            //友盟统计
            case R.id.btn_call:
                // The analytics event with id "0601" is sent before the permission request, so it
                // is recorded even if the call never starts.
                HashMap<String, String> map = new HashMap<>();
                map.put("mode", "电话拨号");
                MobclickAgent.onEvent(getActivity(), "0601", map);

                call();
                break;
            case R.id.iv_back:
            case R.id.iv_keybord_switch_call:
                // Back and keyboard-switch share one action: the entry at index 1 of the
                // activity's fragment list is shown and the others hidden.
                FragmentUtils.showHide(1, mainActivity.fragmentArrayList);
                break;
            default:
                break;
        }
    }

    /**
     * Drops the last character: "123" becomes "12", a single "5" becomes empty, and an empty field
     * is left as it is.
     */
    private void delete() {
        String etNumber = etPhoneNumber.getText().toString();

        if (etNumber != null && etNumber.length() > 1) {
            StringBuffer sb = new StringBuffer(etNumber);

            etPhoneNumber.setText(sb.substring(0, sb.length() - 1));
        } else if (etNumber != null && !"".equals(etNumber)) {
            etPhoneNumber.setText("");
        }
    }

    /**
     * Dialing happens only in onGranted; on denial nothing runs and the typed number stays in the
     * field.
     */
    private void call() {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                new String[]{Manifest.permission.CALL_PHONE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + etPhoneNumber.getText()));

                // The number and the start type "btnClickCall" are stored in shared static fields
                // of MyConstants before the call activity starts.
                MyConstants.callPhoneNum = etPhoneNumber.getText().toString();
                MyConstants.startCallPhoneType = "btnClickCall";

                startActivity(intent);
            }

            @Override
            public void onDenied(String permission) {

            }
        });

    }

    /**
     * Packs one call record (type, user id, dialed number, duration, current timestamp, stored
     * latitude and longitude) into a list under category "bleapp_call", serializes it with Gson
     * and passes it to MyUtils.sendUserBehavior with the user token and the current time in
     * milliseconds as a string.
     */
    private void setUserBehavir(String type, String callPhoneNumber, String callTime) {

        UploadBehavirCall uploadBehavirCall = new UploadBehavirCall();
        uploadBehavirCall.setCatagray("bleapp_call");

        UploadBehavirCall.DataBean dataBean = new UploadBehavirCall.DataBean();

        dataBean.setType(type);
        dataBean.setUserid(MyConstants.USER_ID);
        dataBean.setCallto(callPhoneNumber);
        dataBean.setDuration(callTime);
        dataBean.setTimestamp(TimeUtils.getNowString());
        dataBean.setLat(MyConstants.USER_LAT);
        dataBean.setLng(MyConstants.USER_LNG);

        ArrayList<UploadBehavirCall.DataBean> dataBeans = new ArrayList<>();
        dataBeans.add(dataBean);

        uploadBehavirCall.setData(dataBeans);

        MyUtils.sendUserBehavior(getActivity(), MyConstants.USER_TOKEN, TimeUtils.getNowMills() + "", mGson.toJson(uploadBehavirCall));

    }

}
