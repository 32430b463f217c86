/*
 * Wraps native adpcm init and decode; a failed library load is only printed, not thrown.
 */
package com.alnevex.bleaudio.mainview.adpcm;

public class Adpcm {
    static {
        try {
            System.loadLibrary("adpcm");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    public native static void init();
    public native static byte[] decode(byte[] in);
}
