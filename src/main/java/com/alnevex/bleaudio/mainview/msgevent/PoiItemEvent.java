/*
 * Immutable event carrying one chosen place to the map screen; which fields matter depends on
 * from.
 */
package com.alnevex.bleaudio.mainview.msgevent;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.help.Tip;

/**
 * 搜索结果传给地图：from 是来源（FramInputTips、FramKeyWords、FramCollectionHome、FramCollectionCompany）
 */
public class PoiItemEvent {

    /**
     * MapFragment reads name, tip and distance for FramInputTips, only name for FramKeyWords, and
     * latLng for the two collection sources; the other fields are ignored there.
     */
    private String from;
    private Tip tip;
    private String name;
    private String distance;
    private LatLng latLng;

    public PoiItemEvent(String from, Tip tip, String name, String distance, LatLng latLng) {
        this.from = from;
        this.tip = tip;
        this.name = name;
        this.distance = distance;
        this.latLng = latLng;
    }

    public String getFrom() {
        return from;
    }

    public Tip getTip() {
        return tip;
    }

    public String getName() {
        return name;
    }

    public String getDistance() {
        return distance;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
