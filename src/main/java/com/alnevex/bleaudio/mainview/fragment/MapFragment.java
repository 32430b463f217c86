/*
 * Shows an AMap map that follows the device's location, turns a chosen place into a bottom panel
 * with name, address and distance, and starts navigation to it. onCreateView wires the MapView,
 * the location layer and a DistanceSearch; the map then calls activate, and every fix reaches
 * onLocationChanged, which stores it, updates global coordinates and posts a sticky
 * CurrentLocationEvent. Chosen places arrive as PoiItemEvent on the main thread and every branch
 * ends in showResult, which sets endPoint and may start an asynchronous distance search whose
 * callback fills in the panel. The start button hands the last fix and endPoint to
 * DirectRouteNaviActivity.
 */
package com.alnevex.bleaudio.mainview.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.map.DirectRouteNaviActivity;
import com.alnevex.bleaudio.mainview.map.InputTipsActivity;
import com.alnevex.bleaudio.mainview.msgevent.CurrentLocationEvent;
import com.alnevex.bleaudio.mainview.msgevent.PoiItemEvent;
import com.alnevex.bleaudio.utils.MyConstants;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 地图页：显示地图和当前位置，搜索结果面板，开始导航。
 * 控件和点击由 MapFragment_ViewBinding 绑定（ButterKnife.bind 按类名找到它）。
 */
public class MapFragment extends BaseFragment implements LocationSource, AMapLocationListener,
        PoiSearch.OnPoiSearchListener, DistanceSearch.OnDistanceSearchListener {

    MapView mvMapview;
    ImageView ivMapMyLocation;
    ImageButton ivMapBack;
    TextView tvMainKeywords;
    ImageView cleanKeywords;
    AutoRelativeLayout rlBottomStartNav;
    AutoLinearLayout llMapSearch;
    TextView tvMapSearchResultName;
    TextView tvMapSearchResultAddress;
    TextView tvMapSearchResultDistance;
    Button btStartNav;
    Unbinder unbinder;

    /**
     * Taken from the MapView in onCreateView and used for the location layer and every camera
     * move.
     */
    private AMap aMap;
    /**
     * Created and started in activate, destroyed and cleared in deactivate.
     */
    private AMapLocationClient mLocationClient;
    //定位蓝点有关
    private OnLocationChangedListener mListener;
    /**
     * Last successful fix. It stays null until the first one, and that null is what the click
     * handlers treat as still locating and what stops showResult from asking for a distance.
     */
    private AMapLocation mCurrentLocation;
    /**
     * Built once per view in onCreateView; its answers come back to onDistanceSearched.
     */
    private DistanceSearch distanceSearch;
    //搜索结果的位置，开始导航的终点
    private LatLonPoint endPoint;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's parameters are not resolved against
        // container.
        View view = View.inflate(getActivity(), R.layout.fragment_map, null);
        // Binding must come before any field access below, since mvMapview is null until then.
        unbinder = ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView, so PoiItemEvent is only delivered
        // while the view exists.
        EventBus.getDefault().register(this);
        // The MapView needs its host's lifecycle forwarded: onCreate here, then onResume, onPause,
        // onSaveInstanceState and onDestroy in the matching callbacks below.
        mvMapview.onCreate(savedInstanceState);
        distanceSearch = new DistanceSearch(mContext);
        distanceSearch.setDistanceSearchListener(this);
        aMap = mvMapview.getMap();
        // 打开定位图层，地图随后调用 activate 开始定位
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mvMapview.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mvMapview.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mvMapview.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mvMapview.onDestroy();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /**
     * Keeps the listener that draws the blue dot, then starts a client in high-accuracy mode.
     * Addresses are requested so getCity is filled, and a new fix is taken every 5000 ms.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        mLocationClient.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setInterval(5000);
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
    }

    /**
     * After this no further fixes arrive until the map calls activate again.
     */
    @Override
    public void deactivate() {
        mListener = null;
        mLocationClient.onDestroy();
        mLocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A nonzero error code means no usable position, so the fix is only logged and none of the
        // stored state below changes.
        if (amapLocation.getErrorCode() != 0) {
            Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
            return;
        }
        // 第一次定位成功时把地图移到当前位置
        if (mCurrentLocation == null) {
            moveCamera(amapLocation.getLatitude(), amapLocation.getLongitude());
        }
        // Every later fix replaces this one, so the my-location and start buttons use the newest
        // position; the camera is only moved automatically on the first fix.
        mCurrentLocation = amapLocation;
        mListener.onLocationChanged(amapLocation);
        // Stored as strings in static MyConstants fields and overwritten on every fix.
        MyConstants.USER_LAT = String.valueOf(amapLocation.getLatitude());
        MyConstants.USER_LNG = String.valueOf(amapLocation.getLongitude());
        // The saved city becomes the search city for keyword queries in onPoiItemEvent.
        spInstance.put("current_city", amapLocation.getCity());
        // 搜索页和地址设置页注册时收到当前位置
        EventBus.getDefault().postSticky(new CurrentLocationEvent(amapLocation));
    }

    /**
     * Zoom 16 is used for the first fix and for every result, so each jump lands at the same
     * scale.
     */
    private void moveCamera(double latitude, double longitude) {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
    }

    /**
     * Chooses the action by the clicked view's id; ids not listed do nothing.
     */
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_map_back:
                // 蓝牙已连接回到语音主页，否则回到蓝牙引导页
                if (MyConstants.isBleConnected) {
                    // showHide shows the named fragment and hides the others in the activity's
                    // list; clearing the radio group then leaves no tab checked.
                    FragmentUtils.showHide(mActivity.voiceMainFragment, mActivity.fragmentArrayList);
                } else {
                    FragmentUtils.showHide(mActivity.bluetoothGuideFragment, mActivity.fragmentArrayList);
                }
                mActivity.rgRadioNavigation.clearCheck();
                break;
            case R.id.tv_main_keywords:
                // The search screen reports its choice back through a PoiItemEvent.
                startActivity(new Intent(mContext, InputTipsActivity.class));
                break;
            case R.id.clean_keywords:
                // Undoes what showResult set, except the camera position and the panel's text
                // fields, which the next result overwrites.
                endPoint = null;
                tvMainKeywords.setText("");
                cleanKeywords.setVisibility(View.GONE);
                rlBottomStartNav.setVisibility(View.GONE);
                break;
            case R.id.iv_map_my_location:
                // Before the first fix only a toast is shown; afterwards the camera returns to the
                // last fix.
                if (mCurrentLocation == null) {
                    ToastUtils.showShort("正在定位，请稍后");
                } else {
                    moveCamera(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                }
                break;
            case R.id.bt_start_nav:
                // The start point needs a fix; the end point is the last result's endPoint.
                if (mCurrentLocation == null) {
                    ToastUtils.showShort("正在定位，请稍后");
                    break;
                }
                Intent intent = new Intent(mContext, DirectRouteNaviActivity.class);
                // gps true makes DirectRouteNaviActivity start real navigation rather than the
                // emulator.
                intent.putExtra("gps", true);
                intent.putExtra("start", new NaviLatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                intent.putExtra("end", new NaviLatLng(endPoint.getLatitude(), endPoint.getLongitude()));
                startActivity(intent);
                break;
        }
    }

    /**
     * 搜索页（InputTipsActivity）选中的结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPoiItemEvent(PoiItemEvent poiItemEvent) {
        // Runs on the main thread because every branch updates views; a from value that matches no
        // case is ignored.
        LogUtils.d("---onPoiItemEvent---" + poiItemEvent.getFrom());
        switch (poiItemEvent.getFrom()) {
            case "FramInputTips":
                // Input-tip results bring their own point and may bring a distance; a null
                // distance lets showResult start the distance search.
                showResult(poiItemEvent.getName(), poiItemEvent.getTip().getAddress(), poiItemEvent.getTip().getPoint(), poiItemEvent.getDistance());
                break;
            case "FramKeyWords":
                // 按关键字在当前城市搜索，取第一个结果
                PoiSearch.Query query = new PoiSearch.Query(poiItemEvent.getName(), "", spInstance.getString("current_city", "重庆"));
                // Page size 1 on page 1 asks for at most one item; the answer arrives later in
                // onPoiSearched.
                query.setPageSize(1);
                query.setPageNum(1);
                PoiSearch poiSearch = new PoiSearch(mContext, query);
                poiSearch.setOnPoiSearchListener(this);
                poiSearch.searchPOIAsyn();
                break;
            case "FramCollectionHome":
                // For saved places the stored address text becomes the name and the fixed label
                // becomes the address line, with the event's LatLng as the point and no distance.
                showCollection(spInstance.getString("collect_home_address"), "家", poiItemEvent.getLatLng());
                break;
            case "FramCollectionCompany":
                showCollection(spInstance.getString("collect_company_address"), "公司", poiItemEvent.getLatLng());
                break;
        }
    }

    private void showCollection(String name, String kind, LatLng latLng) {
        // Converts the map-model LatLng to the search-model LatLonPoint; a missing LatLng becomes
        // a null point, which showResult answers with a toast.
        showResult(name, kind, latLng == null ? null : new LatLonPoint(latLng.latitude, latLng.longitude), null);
    }

    /**
     * 显示结果面板；没有距离时按当前位置计算
     */
    private void showResult(String name, String address, LatLonPoint point, String distance) {
        // A point is required because it becomes the navigation end; without one nothing on screen
        // changes.
        if (point == null) {
            ToastUtils.showShort("该地点没有位置信息，无法导航");
            return;
        }
        endPoint = point;
        tvMainKeywords.setText(name);
        cleanKeywords.setVisibility(View.VISIBLE);
        tvMapSearchResultName.setText(name);
        tvMapSearchResultAddress.setText(address);
        // A null distance leaves this line empty until onDistanceSearched fills it.
        tvMapSearchResultDistance.setText(distance);
        rlBottomStartNav.setVisibility(View.VISIBLE);
        moveCamera(point.getLatitude(), point.getLongitude());
        // Without a fix there is no second point, so the distance stays blank. The query has the
        // result point as its single origin and the current position as destination, so the answer
        // is read at index 0.
        if (distance == null && mCurrentLocation != null) {
            DistanceSearch.DistanceQuery distanceQuery = new DistanceSearch.DistanceQuery();
            distanceQuery.setOrigins(Collections.singletonList(point));
            distanceQuery.setDestination(new LatLonPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
            distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // On success the first item is shown; with page size 1 it is the only one.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && !result.getPois().isEmpty()) {
            PoiItem poiItem = result.getPois().get(0);
            showResult(poiItem.getTitle(), poiItem.getSnippet(), poiItem.getLatLonPoint(), null);
        } else {
            ToastUtils.showShort("对不起，没有搜索到相关数据！");
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    public void onDistanceSearched(DistanceResult distanceResult, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // Converts metres to km with one decimal: 12345 m / 100 = 123.45, which rounds to 123,
            // and 123 / 10 = 12.3 km. A failed search leaves the distance line unchanged.
            double distance = Math.round(distanceResult.getDistanceResults().get(0).getDistance() / 100.0) / 10.0;
            tvMapSearchResultDistance.setText(distance + "km");
        }
    }
}
