/*
 * Runs the settings screen. onCreateView binds the views, registers on the default EventBus,
 * routes six setting rows to click(View), then fills in the nickname, the screen-on switch, the
 * version and the avatar. The avatar comes from a local path when MyConstants has one; otherwise
 * OkGo downloads it to a fixed file under external storage and Glide shows it. Row taps open
 * activities, show DialogHelper dialogs, or flip the screen-on flag, which is kept the same across
 * MyConstants, the switch, the window and the preferences. Later EventBus events update the
 * avatar, nickname and cache text, and onDestroyView undoes what onCreateView registered.
 */
package com.alnevex.bleaudio.mainview.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CacheUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.alnevex.bleaudio.CommonApplication;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.BluetoothListsActivity;
import com.alnevex.bleaudio.mainview.msgevent.CacheEvent;
import com.alnevex.bleaudio.mainview.msgevent.UpdateUserNameEvent;
import com.alnevex.bleaudio.mainview.setting.AccountActivity;
import com.alnevex.bleaudio.mainview.setting.CircleImageView;
import com.alnevex.bleaudio.mainview.setting.MapSettingActivity;
import com.alnevex.bleaudio.mainview.setting.MusicSettingActivity;
import com.alnevex.bleaudio.mainview.setting.SettingItem;
import com.alnevex.bleaudio.utils.DialogHelper;
import com.alnevex.bleaudio.utils.MyConstants;
import com.alnevex.bleaudio.utils.MyUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementing OnLSettingItemClick lets every row passed to setmOnLSettingItemClick in
 * initItemEvent report its taps to click(View).
 */
public class SettingFragment extends BaseFragment implements SettingItem.OnLSettingItemClick {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    @BindView(R.id.civ_headimage)
    CircleImageView civHeadimage;

    @BindView(R.id.si_item_nav)
    SettingItem siItemNav;
    @BindView(R.id.si_item_bind)
    SettingItem siItemBind;
    @BindView(R.id.si_item_screen)
    SettingItem siItemScreen;
    @BindView(R.id.si_item_clear_cache)
    SettingItem siItemClearCache;
    @BindView(R.id.si_item_version)
    SettingItem siItemVersion;
    @BindView(R.id.si_item_music)
    SettingItem siItemMusic;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.si_nickname)
    TextView siNickname;

    /**
     * Read only by the grant callback in requestWriteSettingPermissions, as the sleep timeout to
     * restore when the switch is off.
     */
    private int defaultSleepDuration;

    private String userToken;
    /**
     * This is a field, not a local, so a name found when an earlier view was built survives into
     * the next initDate if all three preferences are empty by then.
     */
    private String ncName;

    private String writeSettingPermission = Manifest.permission.WRITE_SETTINGS;
    /**
     * Holds the result of ButterKnife.bind; onDestroyView calls unbind on it, so it must be set
     * before any view is destroyed.
     */
    Unbinder unbinder;

    public SettingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingFragment.
     */
    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        // The bundle stays empty, so the lookups in onCreate find no keys and mParam1 and mParam2
        // end up null.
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
        // Always false, so this fragment takes no action of its own on back presses.
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_setting, null);
        // Binding has to come before initItemEvent and initDate, because both use the @BindView
        // fields straight away.
        unbinder = ButterKnife.bind(this, view);
        // Registering before initDate means the sticky CacheEvent handler can run at once with the
        // last cache size that was posted.
        EventBus.getDefault().register(this);
        initItemEvent();
        initDate(savedInstanceState);
        return view;
    }

    private void initItemEvent() {
        siItemNav.setmOnLSettingItemClick(this);
        siItemBind.setmOnLSettingItemClick(this);
        siItemScreen.setmOnLSettingItemClick(this);
        siItemClearCache.setmOnLSettingItemClick(this);
        siItemVersion.setmOnLSettingItemClick(this);
        siItemMusic.setmOnLSettingItemClick(this);
    }

    private void initDate(Bundle savedInstanceState) {
        tvTitle.setText("设置");
        // Uses the first non-empty value among userName, userMobile and userFullName. For example,
        // an empty userName with userMobile set shows the mobile. If all three are empty, the
        // login label is shown unless ncName kept a value from before.
        if (!TextUtils.isEmpty(spInstance.getString("userName"))) {
            ncName = spInstance.getString("userName");
        } else if (!TextUtils.isEmpty(spInstance.getString("userMobile"))) {
            ncName = spInstance.getString("userMobile");
        } else if (!TextUtils.isEmpty(spInstance.getString("userFullName"))) {
            ncName = spInstance.getString("userFullName");
        }
        if (!TextUtils.isEmpty(ncName)) {
            siNickname.setText(ncName);
        } else {
            siNickname.setText("登录");
        }
        // Both branches write back the value just read, so the only effect is to set the switch to
        // match MyConstants.isLongLight.
        boolean openLongLight = MyConstants.isLongLight;
        if (openLongLight) {
            MyConstants.isLongLight = true;
            siItemScreen.mRightIcon_switch.setChecked(true);
        } else {
            MyConstants.isLongLight = false;
            siItemScreen.mRightIcon_switch.setChecked(false);
        }
        // Prefixes the version name, so version name 2.1.0 shows as V2.1.0.
        siItemVersion.mTvRightText.setText("V" + AppUtils.getAppVersionName());
        attemptGetHeadImg();
    }

    /**
     * A local file wins over the network. A set USER_HEAD_PATH is decoded right here on the
     * calling thread. Otherwise a set USER_FACE_IMAGE is sent as dsshandle, along with the token,
     * to download headImage.jpg into headPath. If neither is set, the image from the layout stays.
     */
    private void attemptGetHeadImg() {
        String headPath = Environment.getExternalStorageDirectory().getPath() + "/headImage";
        // Only logged; it plays no part in which branch below runs.
        boolean fileExists = FileUtils.isFileExists(headPath + "/" + "headImage.jpg");
        LogUtils.d("文件是否存在：" + fileExists);
        if (!TextUtils.isEmpty(MyConstants.USER_HEAD_PATH)) {
            Bitmap bitMap = BitmapFactory.decodeFile(MyConstants.USER_HEAD_PATH);
            civHeadimage.setImageBitmap(bitMap);
        } else if (!TextUtils.isEmpty(MyConstants.USER_FACE_IMAGE)) {
            LogUtils.d("userToken present:" + !TextUtils.isEmpty(MyConstants.USER_TOKEN));
            // tag(this) files the request under this fragment instance in OkGo.
            OkGo.<File>get("https://api.example/filecloud/filedown/down")
                    .tag(this)
                    .params("r", 1)
                    .params("token", MyConstants.USER_TOKEN)
                    .params("dsshandle", MyConstants.USER_FACE_IMAGE)
                    .execute(new FileCallback(headPath, "headImage.jpg") {  //文件下载时需要指定下载的文件目录和文件名
                        @Override
                        public void onSuccess(Response<File> response) {
                            LogUtils.d("response:" + response.body() + "|" + response.isSuccessful());
                            // A null body means no file was written, so the current image stays.
                            // After onDestroyView the view is unbound, so there is none to fill.
                            if (response.body() != null && civHeadimage != null) {
                                // A fresh timestamp signature gives Glide a new cache key on every
                                // download, so a new image saved at the same file path is not
                                // swapped for the cached old one.
                                String updateTime = String.valueOf(System.currentTimeMillis());
                                // Glide runs on the application context, so the load is not tied
                                // to the fragment's lifecycle; the null check above covers the
                                // unbound view.
                                Glide.with(CommonApplication.mApplication).load(response.body())
                                        .signature(new StringSignature(updateTime)).into(civHeadimage);
                            }
                        }
                    });
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views, so the EventBus handlers that touch them stop here; onCreateView
        // registers again.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The avatar opens AccountActivity. Back shows the voice fragment when BLE is connected and
     * the guide fragment otherwise, hiding the rest of mActivity.fragmentArrayList.
     */
    @OnClick({R.id.civ_headimage, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.civ_headimage:
                Intent accountIntent = new Intent(getActivity(), AccountActivity.class);
                startActivity(accountIntent);
                break;
            case R.id.iv_back:
                if (MyConstants.isBleConnected) {
                    FragmentUtils.showHide(mActivity.voiceMainFragment, mActivity.fragmentArrayList);
                } else {
                    FragmentUtils.showHide(mActivity.bluetoothGuideFragment, mActivity.fragmentArrayList);
                }
                // Leaves no button checked in the activity's navigation radio group.
                mActivity.rgRadioNavigation.clearCheck();

                break;
        }
    }


    @SuppressLint("MissingPermission")
    @Override
    public void click(View view) {
        switch (view.getId()) {
            case R.id.si_item_bind:
                MobclickAgent.onEvent(getActivity(), "0803");
                LogUtils.d("---onclick--bind");
                Intent bluetoothListsIntent = new Intent(getActivity(), BluetoothListsActivity.class);
                startActivity(bluetoothListsIntent);
                break;
            case R.id.si_item_nav:
                LogUtils.d("---onclick---map_setting");
                Intent intent = new Intent(mContext, MapSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.si_item_screen:
                // Each direction updates four things in the same order: the switch, the shared
                // flag, the window's keep-on state and the SP_OPEN_LONG_LIGHT preference. It then
                // reports the new on or off value with event 0806.
                if (MyConstants.isLongLight) {
                    siItemScreen.mRightIcon_switch.setChecked(false);
                    MyConstants.isLongLight = false;
                    MyUtils.keepScreenLongLight(getActivity(), false);
                    spInstance.put(MyConstants.SP_OPEN_LONG_LIGHT, false);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("屏幕常亮开关", "关");
                    MobclickAgent.onEvent(getActivity(), "0806", map);
                } else {
                    siItemScreen.mRightIcon_switch.setChecked(true);
                    MyConstants.isLongLight = true;
                    MyUtils.keepScreenLongLight(getActivity(), true);
                    spInstance.put(MyConstants.SP_OPEN_LONG_LIGHT, true);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("屏幕常亮开关", "开");
                    MobclickAgent.onEvent(getActivity(), "0806", map);
                }
                break;
            case R.id.si_item_clear_cache:
                MobclickAgent.onEvent(getActivity(), "0804");
                // Passes the row's right-hand text, the same TextView that getCache writes the
                // size into.
                DialogHelper.showCacheClearDialog(siItemClearCache.mTvRightText);
                break;
            case R.id.si_item_version:
                MobclickAgent.onEvent(getActivity(), "0805");
                LogUtils.d("---onclick---version");
                DialogHelper.showVersionDialog();
                break;
            case R.id.si_item_music:
                Intent musicIntent = new Intent(getActivity(), MusicSettingActivity.class);
                startActivity(musicIntent);
                break;
        }
    }

    /**
     * Asks for WRITE_SETTINGS through PermissionUtils. The rationale step hands shouldRequest to a
     * dialog so the user can decide whether to go on. Once granted, the system sleep timeout is
     * set from the switch: 6000000 ms (100 minutes) when checked, and defaultSleepDuration when
     * not.
     */
    private void requestWriteSettingPermissions() {
        PermissionUtils.permission(writeSettingPermission)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        DialogHelper.showInitPermissionDialog("是否允许修改设置",shouldRequest);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        LogUtils.d("获取到权限：" + permissionsGranted);
                        if (siItemScreen.mRightIcon_switch.isChecked()) {
                            ScreenUtils.setSleepDuration(6000000);
                        } else {
                            ScreenUtils.setSleepDuration(defaultSleepDuration);
                        }
                        // Reads the timeout back so the log shows the value the system actually
                        // holds.
                        int sleepDuration = ScreenUtils.getSleepDuration();
                        LogUtils.d("---onclick---si_item_screen:defaultSleepDuration:" + defaultSleepDuration + "," + "sleepDuration:" +
                                sleepDuration + ",checkeed:" + siItemScreen.mRightIcon_switch.isChecked());
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever,
                                         List<String> permissionsDenied) {
                        if (!permissionsDeniedForever.isEmpty()) {

                        }
                        // Logs both the permanently denied list and the plainly denied list.
                        LogUtils.d(permissionsDeniedForever, permissionsDenied);
                    }
                })
                .theme(new PermissionUtils.ThemeCallback() {
                    @Override
                    public void onActivityCreate(Activity activity) {
                        // Shows the permission request activity full screen.
                        ScreenUtils.setFullScreen(activity);
                    }
                })
                .request();
    }

    /**
     * Every String posted on the default bus reaches this method; a non-empty one is taken as an
     * image file path and decoded on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void headSettint(String cropImagePath) {
        if (!TextUtils.isEmpty(cropImagePath)) {
            Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);
            civHeadimage.setImageBitmap(bitMap);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserName(UpdateUserNameEvent updateUserNameEvent) {
        String userName = updateUserNameEvent.getUserName();
        siNickname.setText(userName);
    }

    /**
     * Being sticky, this runs on register with the latest CacheEvent. An empty size leaves the
     * previous text in place.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getCache(CacheEvent cacheEvent) {
        String cacheSize = cacheEvent.getCacheSize();
        LogUtils.d("--getCache--" + "cacheSize:" + cacheSize);
        if (!TextUtils.isEmpty(cacheSize)) {
            siItemClearCache.mTvRightText.setText(cacheSize);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, logs the visible hint and the entry count and size from CacheUtils'
        // default instance.
        LogUtils.d("---onResume---" + getUserVisibleHint() + CacheUtils.getInstance().getCacheCount()
                + "|" + CacheUtils.getInstance().getCacheSize());
    }
}
