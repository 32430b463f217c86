// Stand-in for the AMap 3D map SDK (not served; it renders with native libraries these machines lack): a plain view keeping camera and my-location state.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
