/*
 * Success flag and message shared by the login, verification and password responses.
 */
package com.alnevex.bleaudio.mainview.entity;

public class BaseRs {

    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
