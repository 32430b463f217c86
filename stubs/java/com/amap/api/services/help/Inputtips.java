// Stand-in for the AMap search SDK (not served; it searches on the maker's servers): works over the place data in amap_places.tsv.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        for (PoiItem place : PlaceData.find(query.keyword, query.city)) tips.add(new Tip(place));
        PlaceData.post(() -> listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS));
    }
}
