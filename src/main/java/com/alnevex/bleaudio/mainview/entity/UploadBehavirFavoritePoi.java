/*
 * Write-only upload body for a saved place: a catagray label and a list of records set through
 * setters. Each record holds the user id, a type, the place text, a timestamp and coordinates.
 */
package com.alnevex.bleaudio.mainview.entity;

import java.util.List;

/**
 * 收藏地址行为上报
 */
public class UploadBehavirFavoritePoi {

    private String catagray;
    private List<DataBean> data;

    public void setCatagray(String catagray) {
        this.catagray = catagray;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String userid;
        private String type;
        private String favaritepoi;
        /**
         * timestamp, lat and lng are strings, so callers convert numbers before setting them.
         */
        private String timestamp;
        private String lat;
        private String lng;

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setFavaritepoi(String favaritepoi) {
            this.favaritepoi = favaritepoi;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }
    }
}
