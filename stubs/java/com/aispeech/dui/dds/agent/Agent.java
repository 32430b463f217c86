// Stand-in for the AISpeech DUI SDK's agent (not served): observers per topic, dialogs, wake-up, TTS, vocabularies.
// A run hands it a message as the voice cloud would send it with Agent.fromCloud(topic, data).
package com.aispeech.dui.dds.agent;

import com.aispeech.ailog.AILog;
import com.aispeech.dui.dds.DDS;
import com.aispeech.dui.dds.exceptions.DDSNotInitCompleteException;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Agent {
    /** One background thread delivers every message, in the order sent. */
    private static final ExecutorService BUS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "dds-bus");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Set<MessageObserver>> observers = new ConcurrentHashMap<>();
    private final WakeupEngine wakeupEngine = new WakeupEngine();
    private final TTSEngine ttsEngine = new TTSEngine();
    private volatile boolean inDialog;

    /** Delivers a message from the voice cloud to the observers of its topic on the background thread. */
    public static void fromCloud(String topic, String data) {
        DDS.getInstance().getAgent().publish(topic, data);
    }

    private void publish(final String topic, final String data) {
        if ("sys.dialog.start".equals(topic)) inDialog = true;
        if ("sys.dialog.end".equals(topic) || "sys.dialog.error".equals(topic)) inDialog = false;
        BUS.execute(() -> {
            Set<MessageObserver> set = observers.get(topic);
            if (set != null) for (MessageObserver o : set) o.onMessage(topic, data);
        });
    }

    public void subscribe(String[] topics, MessageObserver observer) {
        for (String topic : topics) observers.computeIfAbsent(topic, k -> new CopyOnWriteArraySet<>()).add(observer);
    }

    public void unSubscribe(MessageObserver observer) {
        for (Set<MessageObserver> set : observers.values()) set.remove(observer);
    }

    public void startDialog() throws DDSNotInitCompleteException {
        start("{\"reason\":\"startDialog\"}");
    }

    public void avatarClick() throws DDSNotInitCompleteException {
        start("{\"reason\":\"avatarClick\"}");
    }

    private void start(String reason) throws DDSNotInitCompleteException {
        check();
        // Only sys.dialog.start is published; no microphone or recognition is opened, unlike the
        // SDK, which begins listening.
        if (!inDialog) publish("sys.dialog.start", reason);
    }

    public void stopDialog() throws DDSNotInitCompleteException {
        check();
        if (inDialog) publish("sys.dialog.end", "{\"reason\":\"stopDialog\"}");
    }

    public void updateVocab(String vocab, String[] words, boolean add) throws DDSNotInitCompleteException {
        check();
        // Nothing is uploaded and the add flag is ignored: each call reports success with the word
        // count, whereas the SDK uploads the vocabulary to its cloud.
        publish("sys.upload.result", "{\"vocab\":\"" + vocab + "\",\"count\":" + words.length + ",\"result\":true}");
    }

    public WakeupEngine getWakeupEngine() throws DDSNotInitCompleteException {
        check();
        return wakeupEngine;
    }

    public TTSEngine getTTSEngine() throws DDSNotInitCompleteException {
        check();
        return ttsEngine;
    }

    private static void check() throws DDSNotInitCompleteException {
        if (!DDS.getInstance().isInitComplete()) throw new DDSNotInitCompleteException();
    }

    public static class WakeupEngine {
        public void enableWakeup() {
            AILog.w("Wakeup", "enabled");
        }

        public void disableWakeup() {
            AILog.w("Wakeup", "disabled");
        }
    }

    public static class TTSEngine {
        public void speak(String text, int priority, String ttsId, int audioFocus) {
            // Only logs the text, unlike the SDK's engine, which synthesises and plays it; the
            // other arguments are ignored.
            AILog.w("TTS", text);
        }
    }
}
