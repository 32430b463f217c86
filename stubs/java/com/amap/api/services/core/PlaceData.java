// Stand-in for the AMap search SDK (not served; it searches on the maker's servers): works over the place data in amap_places.tsv.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's places (name, address, district, city, lat, lng a line; a line suggestion has no lat, lng and no point)
 * and the helpers its searches share.
 */
public final class PlaceData {
    private static List<PoiItem> places;

    private static synchronized List<PoiItem> all() {
        if (places == null) {
            places = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    PlaceData.class.getClassLoader().getResourceAsStream("amap_places.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.split("\t");
                    PoiItem place = new PoiItem("P" + (places.size() + 1),
                            f.length > 4 ? new LatLonPoint(Double.parseDouble(f[4]), Double.parseDouble(f[5])) : null, f[0], f[1]);
                    place.adName = f[2];
                    place.cityName = f[3];
                    places.add(place);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return places;
    }

    /** Places of the city (every city when it is empty) whose name or address holds the keyword. */
    public static List<PoiItem> find(String keyword, String city) {
        String word = keyword.trim();
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem place : all()) {
            if ((TextUtils.isEmpty(city) || place.getCityName().startsWith(city))
                    && (place.getTitle().contains(word) || place.getSnippet().contains(word))) {
                found.add(place);
            }
        }
        return found;
    }

    public static PoiItem nearest(double lat, double lng) {
        PoiItem nearest = null;
        float best = Float.MAX_VALUE;
        for (PoiItem place : all()) {
            if (place.getLatLonPoint() == null) continue;
            float d = distance(lat, lng, place.getLatLonPoint().getLatitude(), place.getLatLonPoint().getLongitude());
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        return nearest;
    }

    /** Great-circle distance in metres. */
    public static float distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return (float) (2 * 6371008.8 * Math.asin(Math.sqrt(a)));
    }

    /** Answers arrive on the main thread, as the SDK's do. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
