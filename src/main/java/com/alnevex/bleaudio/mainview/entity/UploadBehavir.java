package com.alnevex.bleaudio.mainview.entity;

import java.util.List;

/**
 * 行为上报的外层：类别和该类的记录
 */
public class UploadBehavir<T> {

    private String catagray;
    private List<T> data;

    public void setCatagray(String catagray) {
        this.catagray = catagray;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
