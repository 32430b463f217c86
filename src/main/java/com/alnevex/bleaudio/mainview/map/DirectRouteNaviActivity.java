/*
 * After the base class shows the route length, starts GPS or emulator navigation as the gps extra
 * says (missing means false) and appends a status note only when startNavi returns true.
 */
package com.alnevex.bleaudio.mainview.map;

import com.amap.api.navi.enums.NaviType;

/**
 * 直接导航：算路成功后立即开始导航，gps 为 true 时实时导航，否则模拟导航
 */
public class DirectRouteNaviActivity extends CalculateRouteActivity {

    @Override
    public void onCalculateRouteSuccess() {
        super.onCalculateRouteSuccess();
        boolean gps = getIntent().getBooleanExtra("gps", false);
        if (mAMapNavi.startNavi(gps ? NaviType.GPS : NaviType.EMULATOR)) {
            tvRouteInfo.append(gps ? "，实时导航中" : "，模拟导航中");
        }
    }
}
