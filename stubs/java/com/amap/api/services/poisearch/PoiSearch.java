// Stand-in for the AMap search SDK (not served; it searches on the maker's servers): works over the place data in amap_places.tsv.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword;
        final String city;
        int pageSize = 20;
        int pageNum = 1;

        /**
         * The category is ignored in this stub, unlike the AMap SDK, which narrows the search to
         * it.
         */
        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 1. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        List<PoiItem> found = PlaceData.find(query.keyword, query.city);
        found.removeIf(place -> place.getLatLonPoint() == null); // line suggestions are tips only, no POIs
        int from = Math.min(found.size(), (query.pageNum - 1) * query.pageSize);
        ArrayList<PoiItem> page = new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize)));
        // With nothing in this city, the cities that do have such places are suggested.
        Set<String> cities = new LinkedHashSet<>();
        if (found.isEmpty()) for (PoiItem place : PlaceData.find(query.keyword, "")) cities.add(place.getCityName());
        List<SuggestionCity> suggestions = new ArrayList<>();
        for (String city : cities) suggestions.add(new SuggestionCity(city));
        final PoiResult result = new PoiResult(query, page, (found.size() + query.pageSize - 1) / query.pageSize, suggestions);
        // The code is always success in this stub; the AMap SDK reports error codes, such as for
        // network failures.
        PlaceData.post(() -> listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS));
    }
}
