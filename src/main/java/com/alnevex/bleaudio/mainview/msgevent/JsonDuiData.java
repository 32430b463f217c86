/*
 * Carries a JSON string returned by DUI together with a second text string, varText; both are
 * plain fields with getters and setters.
 */
package com.alnevex.bleaudio.mainview.msgevent;

/**
 * DUI返回的json包
 */

public class JsonDuiData {

    private String duiData;
    private String varText;

    /**
     * The JSON string comes first and varText second.
     */
    public JsonDuiData(String duiData, String varText) {
        this.duiData = duiData;
        this.varText = varText;
    }

    public String getVarText() {
        return varText;
    }

    public void setVarText(String varText) {
        this.varText = varText;
    }

    public String getDuiData() {
        return duiData;
    }

    public void setDuiData(String duiData) {
        this.duiData = duiData;
    }
}
