package com.alnevex.bleaudio.mainview.entity;

public class UploadBehavirRegister extends UploadBehavir<UploadBehavirRegister.DataBean> {

    public static class DataBean {
        private String userid;
        private String brand;
        private String phonemodel;
        private String phonenumber;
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
