// Stand-in for the AMap search SDK (not served; it searches on the maker's servers): works over the place data in amap_places.tsv.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class Tip {
    private final PoiItem place;

    Tip(PoiItem place) {
        this.place = place;
    }

    public String getName() {
        return place.getTitle();
    }

    public String getAddress() {
        return place.getSnippet();
    }

    public String getDistrict() {
        return place.getAdName();
    }

    public LatLonPoint getPoint() {
        return place.getLatLonPoint();
    }
}
