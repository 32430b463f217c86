/*
 * Plain holder for a result string, a success flag and a version string, each with a getter and
 * setter; fields never set stay null or false.
 */
package com.alnevex.bleaudio.mainview.entity;

public class HeadFileUpRs {

    private String result;
    private boolean sucFlag;
    private String ver;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isSucFlag() {
        return sucFlag;
    }

    public void setSucFlag(boolean sucFlag) {
        this.sucFlag = sucFlag;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
