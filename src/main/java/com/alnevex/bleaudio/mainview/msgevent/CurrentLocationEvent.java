/*
 * Carries one AMapLocation, the current location fix, as an event payload. The reference is stored
 * as given and read back through getmCurrentLocation.
 */
package com.alnevex.bleaudio.mainview.msgevent;

import com.amap.api.location.AMapLocation;

/**
 * 经纬度传递
 */

public class CurrentLocationEvent {

    private AMapLocation mCurrentLocation;

    public CurrentLocationEvent(AMapLocation mCurrentLocation) {
            this.mCurrentLocation = mCurrentLocation;
    }

    public AMapLocation getmCurrentLocation() {
        return mCurrentLocation;
    }

    public void setmCurrentLocation(AMapLocation mCurrentLocation) {
        this.mCurrentLocation = mCurrentLocation;
    }
}
