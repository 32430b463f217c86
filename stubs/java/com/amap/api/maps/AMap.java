// Stand-in for the AMap 3D map SDK (not served; it renders with native libraries these machines lack): a plain view keeping the camera state.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class AMap {
    private LocationSource source;
    private boolean myLocationEnabled;
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);

    public void setLocationSource(LocationSource source) {
        this.source = source;
    }

    /** Turning it on activates the location source (its fixes would draw the my-location dot). */
    public void setMyLocationEnabled(boolean enabled) {
        if (source != null && enabled != myLocationEnabled) {
            if (enabled) source.activate(location -> { });
            else source.deactivate();
        }
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }
}
