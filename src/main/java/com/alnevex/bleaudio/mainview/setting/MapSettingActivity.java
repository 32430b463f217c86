/*
 * Shows the saved home and company addresses, lets the user change either one through
 * AddressSettingActivity, and opens the offline map download screen. onCreate fills both labels
 * from spInstance. A tap on a row logs an analytics event and starts the picker with a request
 * code. onActivityResult uses that code to decide which label to refresh and which stored
 * coordinates go with the new address. Each accepted change is then reported as a favorite-place
 * behavior record through setUserBeheaver.
 */
package com.alnevex.bleaudio.mainview.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.blankj.utilcode.util.TimeUtils;
import com.alnevex.bleaudio.CommonApplication;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.BaseActivity;
import com.alnevex.bleaudio.mainview.entity.UploadBehavirFavoritePoi;
import com.alnevex.bleaudio.mainview.map.AddressSettingActivity;
import com.alnevex.bleaudio.utils.MyConstants;
import com.alnevex.bleaudio.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;

/**
 * 导航设置
 */
public class MapSettingActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_righticon)
    ImageView ivRighticon;
    @BindView(R.id.rl_setting_map_home)
    AutoRelativeLayout rlSettingMapHome;
    @BindView(R.id.rl_setting_map_company)
    AutoRelativeLayout rlSettingMapCompany;
    @BindView(R.id.rl_setting_map_download)
    AutoRelativeLayout rlSettingMapDownload;
    @BindView(R.id.tv_address_home)
    TextView tvAddressHome;
    @BindView(R.id.tv_address_company)
    TextView tvAddressCompany;

    /**
     * Request codes for the two address pickers; onActivityResult tells home results from company
     * results only by these values, so they must stay distinct.
     */
    private static final int REQUEST_HOME = 1000;
    private static final int REQUEST_COMPANY = 1001;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_setting);
        ButterKnife.bind(this);

        tvTitle.setText("导航设置");

        // The empty-string default means an address that was never saved shows as a blank label.
        String home = spInstance.getString("collect_home_address", "");
        String company = spInstance.getString("collect_company_address", "");
        tvAddressCompany.setText(company);
        tvAddressHome.setText(home);
    }

    @OnClick({R.id.iv_back, R.id.rl_setting_map_home, R.id.rl_setting_map_company, R.id.rl_setting_map_download})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rl_setting_map_home:
                MobclickAgent.onEvent(MapSettingActivity.this, "080101");
                intent = new Intent(this, AddressSettingActivity.class);
                // The "addressCollect" extra tells the picker which slot it is editing, and the
                // matching request code routes the returned address back to the home label.
                intent.putExtra("addressCollect", "addressHome");
                startActivityForResult(intent, REQUEST_HOME);
                break;
            case R.id.rl_setting_map_company:
                MobclickAgent.onEvent(MapSettingActivity.this, "080102");
                intent = new Intent(this, AddressSettingActivity.class);
                intent.putExtra("addressCollect", "addressCompany");
                startActivityForResult(intent, REQUEST_COMPANY);
                break;
            case R.id.rl_setting_map_download:
                MobclickAgent.onEvent(MapSettingActivity.this, "080103");
                // The offline map screen is started with no result expected, so nothing on this
                // screen is refreshed when the user comes back from it.
                startActivity(new Intent(CommonApplication.mApplication, OfflineMapActivity.class));
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_HOME:
                // Any result other than RESULT_OK, such as backing out of the picker, leaves the
                // label unchanged and sends no behavior record.
                if (resultCode == RESULT_OK) {
                    String home = data.getStringExtra("address");
                    tvAddressHome.setText(home);
                    // The address comes from the result intent, but the coordinates are read from
                    // spInstance under the home keys, so the record carries whatever latitude and
                    // longitude are stored when the result arrives.
                    setUserBeheaver("家", home, spInstance.getString("collect_home_point_Latitude"), spInstance.getString("collect_home_point_Longitude"));
                }
                break;
            case REQUEST_COMPANY:
                if (resultCode == RESULT_OK) {
                    String company = data.getStringExtra("address");
                    tvAddressCompany.setText(company);
                    setUserBeheaver("公司", company, spInstance.getString("collect_company_point_Latitude"), spInstance.getString("collect_company_point_Longitude"));
                }
                break;
            default:
                break;
        }
    }


    /**
     * 设置用户行为
     * @param kind 类型：家 / 公司
     * @param address 地址详情
     * @param lat 纬度
     * @param lng 经度
     */
    private void setUserBeheaver(String kind, String address, String lat, String lng) {
        // Wraps one favorite-place entry in the upload envelope: the category is fixed, the data
        // list always holds exactly one bean, and the timestamp is the current time as text. For
        // example, a new company address produces one bean with type "公司", that address and the
        // stored company coordinates.
        UploadBehavirFavoritePoi uploadBehavirFavoritePoi = new UploadBehavirFavoritePoi();
        uploadBehavirFavoritePoi.setCatagray("bleapp_favorite_map_poi");

        UploadBehavirFavoritePoi.DataBean dataBean = new UploadBehavirFavoritePoi.DataBean();
        dataBean.setUserid(MyConstants.USER_ID);
        dataBean.setType(kind);
        dataBean.setFavaritepoi(address);
        dataBean.setTimestamp(TimeUtils.getNowString());
        dataBean.setLat(lat);
        dataBean.setLng(lng);

        ArrayList<UploadBehavirFavoritePoi.DataBean> dataBeans = new ArrayList<>();
        dataBeans.add(dataBean);

        uploadBehavirFavoritePoi.setData(dataBeans);
        // The whole envelope is serialized to JSON with mGson and sent with the user token and the
        // current time in milliseconds as a decimal string.
        MyUtils.sendUserBehavior(this, MyConstants.USER_TOKEN, TimeUtils.getNowMills() + "", mGson.toJson(uploadBehavirFavoritePoi));
    }

}
