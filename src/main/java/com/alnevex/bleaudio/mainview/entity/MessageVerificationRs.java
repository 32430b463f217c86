package com.alnevex.bleaudio.mainview.entity;

public class MessageVerificationRs {

    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
