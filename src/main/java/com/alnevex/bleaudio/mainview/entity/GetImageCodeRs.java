/*
 * Captcha reply that pairs an id with the picture data. It does not extend BaseRs, so no success
 * flag or message is read from it.
 */
package com.alnevex.bleaudio.mainview.entity;

public class GetImageCodeRs {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        /**
         * Base64 of the captcha picture.
         */
        private String code;

        public String getId() {
            return id;
        }

        public String getCode() {
            return code;
        }
    }
}
