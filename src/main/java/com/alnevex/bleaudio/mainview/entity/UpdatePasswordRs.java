package com.alnevex.bleaudio.mainview.entity;

public class UpdatePasswordRs {

    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
