// Stand-in for the AISpeech DUI SDK (not served): receives the messages of the topics it subscribed.
package com.aispeech.dui.dds.agent;

public interface MessageObserver {
    void onMessage(String message, String data);
}
