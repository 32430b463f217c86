/*
 * Immutable event holding the new user name for subscribers.
 */
package com.alnevex.bleaudio.mainview.msgevent;

/**
 * 用户名已修改
 */
public class UpdateUserNameEvent {

    private String userName;

    public UpdateUserNameEvent(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
