// Stand-in for the AISpeech DUI SDK (not served): callbacks of a resource update check.
package com.aispeech.dui.dds.update;

public interface DDSUpdateListener {
    void onUpdateFound(String detail);

    void onUpdateFinish();

    void onDownloadProgress(float progress);

    void onError(int what, String error);

    void onUpgrade(String version);
}
