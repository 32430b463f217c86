// Stand-in for the AMap search SDK (not served; it searches on the maker's servers): works over the place data in amap_places.tsv.
package com.amap.api.services.route;

import java.util.List;

public class DistanceResult {
    private final DistanceSearch.DistanceQuery query;
    private final List<DistanceItem> items;

    DistanceResult(DistanceSearch.DistanceQuery query, List<DistanceItem> items) {
        this.query = query;
        this.items = items;
    }

    public DistanceSearch.DistanceQuery getDistanceQuery() {
        return query;
    }

    public List<DistanceItem> getDistanceResults() {
        return items;
    }
}
