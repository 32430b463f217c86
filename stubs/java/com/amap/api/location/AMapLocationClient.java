// Stand-in for the AMap location SDK (not served; it locates through the maker's servers): fixes come from LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final LocationManager manager;
    private final LocationListener updates = this::report;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Reports the newest known fix (or error 13 when there is none); unless once, then every new fix. */
    public void startLocation() {
        try {
            Location last = null;
            for (String provider : PROVIDERS) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
                if (!option.onceLocation) manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
            }
            if (last != null) report(last);
            else deliver(new AMapLocation(13, "定位失败，GPS和网络均无定位结果"));
        } catch (SecurityException e) {
            deliver(new AMapLocation(12, "缺少定位权限"));
        }
    }

    public void onDestroy() {
        manager.removeUpdates(updates);
        listener = null;
    }

    private void report(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        if (option.needAddress) {
            // City and address are filled from PlaceData.nearest for the fix, not by the SDK's
            // reverse geocoding through its servers.
            PoiItem place = PlaceData.nearest(fix.getLatitude(), fix.getLongitude());
            location.city = place.getCityName();
            location.address = place.getCityName() + place.getSnippet();
        }
        deliver(location);
    }

    private void deliver(final AMapLocation location) {
        PlaceData.post(() -> {
            if (listener != null) listener.onLocationChanged(location);
        });
    }
}
