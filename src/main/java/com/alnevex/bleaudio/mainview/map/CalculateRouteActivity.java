/*
 * Plans a driving route between the start and end NaviLatLng extras and shows its total length
 * once the AMapNavi singleton reports success. onCreate binds the views, forwards lifecycle calls
 * to the AMapNaviView, registers this class as listener and requests the route;
 * onCalculateRouteSuccess then reads the planned path.
 */
package com.alnevex.bleaudio.mainview.map;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.BaseActivity;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;

import java.util.Collections;

/**
 * 算路页面：按 start、end 规划驾车路线，在导航视图中显示路线和全程距离
 */
public class CalculateRouteActivity extends BaseActivity implements AMapNaviListener {

    @BindView(R.id.navi_view)
    AMapNaviView naviView;
    @BindView(R.id.tv_route_info)
    TextView tvRouteInfo;

    /**
     * Protected so DirectRouteNaviActivity can start navigation on the same instance once the
     * route is ready.
     */
    protected AMapNavi mAMapNavi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_navi);
        ButterKnife.bind(this);
        naviView.onCreate(savedInstanceState);

        // Both points come as parcelable extras; the map screen puts them under start and end.
        NaviLatLng start = getIntent().getParcelableExtra("start");
        NaviLatLng end = getIntent().getParcelableExtra("end");
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        // The listener is added before the request so the success callback reaches this activity.
        mAMapNavi.addAMapNaviListener(this);
        //驾车算路，途经点为空，策略 0 为默认
        mAMapNavi.calculateDriveRoute(Collections.singletonList(start), Collections.singletonList(end), null, 0);
    }

    @Override
    public void onCalculateRouteSuccess() {
        // Converts total length from metres to km with one decimal: 8760 gives 87.6, which rounds
        // to 88, and 88 / 10 = 8.8 km.
        double length = Math.round(mAMapNavi.getNaviPath().getAllLength() / 100.0) / 10.0;
        tvRouteInfo.setText("驾车路线，全程" + length + "km");
    }

    @Override
    protected void onResume() {
        super.onResume();
        naviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        naviView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        naviView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        naviView.onDestroy();
        // Destroys the shared navigation instance together with the view.
        mAMapNavi.destroy();
    }
}
