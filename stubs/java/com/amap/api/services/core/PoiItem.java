// Stand-in for the AMap search SDK (not served; it searches on the maker's servers): works over the place data in amap_places.tsv.
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    String adName;
    String cityName;

    public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
        this.poiId = poiId;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    /** The address. */
    public String getSnippet() {
        return snippet;
    }

    /** The district. */
    public String getAdName() {
        return adName;
    }

    public String getCityName() {
        return cityName;
    }
}
