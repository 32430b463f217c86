// Stand-in for the AMap 3D map SDK (not served; it renders with native libraries these machines lack): a plain view keeping camera and my-location state.
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
