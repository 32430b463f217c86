/*
 * Hosts a row of radio buttons above a container; when its view is created it builds the bluetooth
 * guide, map, call, music and setting fragments and places the bluetooth guide in that container
 * through the activity's fragment manager. The map and phone buttons ask for location and contacts
 * permissions respectively. Between onCreate and onDestroy it listens on the default EventBus for
 * XwResEvent and opens the weather screen or the voice search screen depending on the event's task
 * string.
 */
package com.alnevex.bleaudio.mainview.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.MainActivity;
import com.alnevex.bleaudio.mainview.activity.WeatherActivity;
import com.alnevex.bleaudio.mainview.map.VoiceSearchActivity;
import com.alnevex.bleaudio.mainview.msgevent.XwResEvent;
import com.alnevex.bleaudio.rtpermissions.PermissionsManager;
import com.alnevex.bleaudio.rtpermissions.PermissionsResultAction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @BindView(R.id.fl_radio_show)
    FrameLayout flRadioShow;
    @BindView(R.id.rb_radio_map)
    RadioButton rbRadioMap;
    @BindView(R.id.rb_radio_phone)
    RadioButton rbRadioPhone;
    @BindView(R.id.rg_radio_navigation)
    RadioGroup rgRadioNavigation;
    @BindView(R.id.rb_radio_music)
    RadioButton rbRadioMusic;
    @BindView(R.id.rb_radio_setting)
    RadioButton rbRadioSetting;
    /**
     * Set in onCreateView and released in onDestroyView; the bound radio views are null outside
     * that window.
     */
    Unbinder unbinder;
    private String mParam1;
    private String mParam2;
    private FragmentManager mSfm;
    private MainActivity mainActivity;
    private CallFragment callFragment;
    private MapFragment mapFragment;
    private MusicFragment musicFragment;
    private SettingFragment settingFragment;
    private BluetoothGuideFragment bluetoothGuideFragment;
    private DailFragment dailFragment;

    public MainFragment() {
        // Required empty public constructor
    }

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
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

        // Registering here and unregistering in onDestroy ties the subscription to the fragment's
        // whole life rather than its view, so events still arrive while the view is destroyed, and
        // each instance registers once.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_main, null);
        // initData may run before binding because it uses only the host activity, never a bound
        // view.
        initData();
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    private void initData() {

        mainActivity = (MainActivity) getActivity();
        // Uses the activity's fragment manager rather than a child manager, so the fragments
        // placed below are managed at activity level.
        mSfm = mainActivity.mSfm;

        initFragment();
    }

    private void initFragment() {
        bluetoothGuideFragment = BluetoothGuideFragment.newInstance();
        mapFragment = MapFragment.newInstance();
        callFragment = CallFragment.newInstance();
        musicFragment = MusicFragment.newInstance();
        settingFragment = SettingFragment.newInstance();

        // Only the bluetooth guide goes into the container; the other four instances are created
        // but not added here.
        FragmentUtils.replace(mSfm,bluetoothGuideFragment,R.id.fl_radio_show);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.rb_radio_map, R.id.rb_radio_phone, R.id.rb_radio_music, R.id.rb_radio_setting})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rb_radio_map:
                // Asks for coarse and fine location only when missing, and neither outcome runs
                // further code here; the music and setting buttons have no case, so their clicks
                // do nothing in this method.
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted() {

                            }

                            @Override
                            public void onDenied(String permission) {

                            }
                        });
                break;
            case R.id.rb_radio_phone:
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                        new String[]{Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS},
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted() {

                            }

                            @Override
                            public void onDenied(String permission) {

                            }
                        });
                break;
        }
    }

    /**
     * Sticky delivery hands over the last XwResEvent posted before registration as soon as
     * onCreate registers, so a task posted earlier still opens its screen; MAIN mode keeps
     * startActivity on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onXwResponseEvent(XwResEvent xwResEvent) {

        // The task string picks the screen: "天气服务" (weather service) opens WeatherActivity, "导航"
        // (navigation) opens VoiceSearchActivity, and any other task is ignored.
        if ("天气服务".equals(xwResEvent.getTask())) {
            Intent weatherIntenrt = new Intent(getActivity(), WeatherActivity.class);
            weatherIntenrt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(weatherIntenrt);
        }

        if ("导航".equals(xwResEvent.getTask())) {

            Intent voiceSeaarchIntent = new Intent(getActivity(), VoiceSearchActivity.class);
            voiceSeaarchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(voiceSeaarchIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
