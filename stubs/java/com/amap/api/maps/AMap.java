// Stand-in for the AMap 3D map SDK (not served; it renders with native libraries these machines lack): a plain view keeping camera and my-location state.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class AMap {
    private LocationSource source;
    private boolean myLocationEnabled;
    private Location myLocation;
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);

    public void setLocationSource(LocationSource source) {
        this.source = source;
    }

    /** Turning it on activates the location source, whose fixes become the my-location dot. */
    public void setMyLocationEnabled(boolean enabled) {
        if (source != null && enabled != myLocationEnabled) {
            if (enabled) source.activate(location -> myLocation = location);
            else source.deactivate();
        }
        myLocationEnabled = enabled;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }
}
