/*
 * Immutable carrier for one user name string, set once in the constructor.
 */
package com.alnevex.bleaudio.mainview.msgevent;

/**
 * 注册或找回密码完成，带回手机号
 */
public class CompleteRegistEvent {

    private String userName;

    public CompleteRegistEvent(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
