/*
 * Write-only upload body for voice assistant use: a catagray label and a list of entries. Each
 * entry is set with the user id, app name, object, primitive, provider, time and position.
 */
package com.alnevex.bleaudio.mainview.entity;

import java.util.List;

/**
 * 语音助手行为上报
 */
public class UploadBehavirVoiceAssit {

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
        private String appName;
        /**
         * object and primitive are plain strings, and nothing here restricts their values.
         */
        private String object;
        private String primitive;
        private String provider;
        /**
         * timestamp, lat and lng are strings, so the caller formats the numbers, and fields left
         * unset stay null.
         */
        private String timestamp;
        private String lat;
        private String lng;

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setObject(String object) {
            this.object = object;
        }

        public void setPrimitive(String primitive) {
            this.primitive = primitive;
        }

        public void setProvider(String provider) {
            this.provider = provider;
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
