// Stand-in for the AMap search SDK (not served; it searches on the maker's servers): works over the place data in amap_places.tsv.
package com.amap.api.services.core;

public class SuggestionCity {
    private final String cityName;

    public SuggestionCity(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public String toString() {
        return cityName;
    }
}
