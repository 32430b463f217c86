// Stand-in for the AMap navigation SDK (not served; it routes on the maker's servers and renders natively): a route is the straight line from start to end.
package com.amap.api.navi;

import android.content.Context;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private static AMapNavi instance;
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private AMapNaviPath path;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) instance = new AMapNavi();
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        listeners.add(listener);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        NaviLatLng start = from.get(0);
        NaviLatLng end = to.get(0);
        path = new AMapNaviPath(Math.round(PlaceData.distance(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude())));
        PlaceData.post(() -> {
            for (AMapNaviListener listener : listeners) listener.onCalculateRouteSuccess();
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return path;
    }

    /** Navigation can start only on a calculated route. */
    public boolean startNavi(int naviType) {
        return path != null;
    }

    public void destroy() {
        listeners.clear();
        instance = null;
    }
}
