// Stand-in for the AMap location SDK (not served; it locates through the maker's servers): fixes come from LocationManager.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
