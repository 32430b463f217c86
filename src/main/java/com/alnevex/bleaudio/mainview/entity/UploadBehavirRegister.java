/*
 * Write-only upload body for a registration: a catagray label plus a list of entries, all set
 * through setters. Each entry records the user id, phone brand and model, phone number,
 * registration time and a mac string.
 */
package com.alnevex.bleaudio.mainview.entity;

import java.util.List;

public class UploadBehavirRegister {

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
        private String brand;
        private String phonemodel;
        private String phonenumber;
        /**
         * registertime is a string like every other field here, so the caller chooses its format.
         */
        private String registertime;
        private String mac;

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setPhonemodel(String phonemodel) {
            this.phonemodel = phonemodel;
        }

        public void setPhonenumber(String phonenumber) {
            this.phonenumber = phonenumber;
        }

        public void setRegistertime(String registertime) {
            this.registertime = registertime;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }
}
