// Stand-in for the AMap 3D map SDK (not served; it renders with native libraries these machines lack): a plain view keeping camera and my-location state.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
