/*
 * Write-only upload body for call records: a catagray label and a list of DataBean entries, filled
 * through setters, with no getters to read them back.
 */
package com.alnevex.bleaudio.mainview.entity;

import java.util.List;

/**
 * 通话行为上报
 */
public class UploadBehavirCall {

    /**
     * Kept under the spelling catagray, which becomes the key name if the object is serialized by
     * field name.
     */
    private String catagray;
    private List<DataBean> data;

    public void setCatagray(String catagray) {
        this.catagray = catagray;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String type;
        private String userid;
        private String callto;
        /**
         * duration, timestamp and the coordinates are strings, so callers format the numbers
         * before setting them.
         */
        private String duration;
        private String timestamp;
        private String lat;
        private String lng;

        public void setType(String type) {
            this.type = type;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setCallto(String callto) {
            this.callto = callto;
        }

        public void setDuration(String duration) {
            this.duration = duration;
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
