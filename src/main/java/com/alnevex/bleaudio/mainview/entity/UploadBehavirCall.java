package com.alnevex.bleaudio.mainview.entity;

/**
 * 通话行为上报
 */
public class UploadBehavirCall extends UploadBehavir<UploadBehavirCall.DataBean> {

    public static class DataBean {
        private String type;
        private String userid;
        private String callto;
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
