/*
 * Login reply that inherits success and msg from BaseRs and adds the signed-in user's profile
 * under data, read through getters only. Every profile field, gender included, is a string.
 */
package com.alnevex.bleaudio.mainview.entity;

public class LoginUserRs extends BaseRs {

    /**
     * Stays null when the reply has no data, so check it before reading the profile.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String userId;
        private String mobile;
        private String userName;
        private String userFullname;
        private String gender;
        private String faceImg;
        private String token;

        public String getUserId() {
            return userId;
        }

        public String getMobile() {
            return mobile;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserFullname() {
            return userFullname;
        }

        public String getGender() {
            return gender;
        }

        public String getFaceImg() {
            return faceImg;
        }

        public String getToken() {
            return token;
        }
    }
}
