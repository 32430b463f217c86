// Stand-in for the AMap location SDK (not served; it locates through the maker's servers): fixes come from LocationManager.
package com.amap.api.location;

/**
 * The mode, Wi-Fi scan and mock settings are ignored in this stub; the AMap SDK keeps them.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    boolean needAddress = true;
    boolean onceLocation;
    long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
