// Stand-in for the AISpeech DUI SDK (not served; its cloud and licence can't be had here): init, licence check and
// the agent. The licence check always refuses. Cloud messages come in through Agent.fromCloud(topic, data).
package com.aispeech.dui.dds;

import android.content.Context;
import android.os.SystemClock;

import com.aispeech.ailog.AILog;
import com.aispeech.dui.dds.agent.Agent;
import com.aispeech.dui.dds.exceptions.DDSNotInitCompleteException;
import com.aispeech.dui.dds.update.DDSUpdateListener;

public class DDS {
    private static final DDS INSTANCE = new DDS();
    private final Agent agent = new Agent();
    private volatile int initStatus;
    private AuthListener authListener;

    public interface InitListener {
        void onInitComplete(boolean isFull);
    }

    public interface AuthListener {
        void onAuthSuccess();

        void onAuthFailed(String errId, String error);
    }

    public static DDS getInstance() {
        return INSTANCE;
    }

    public void init(Context context, final InitListener initListener, AuthListener authListener) {
        this.authListener = authListener;
        new Thread(() -> {
            initStatus = 2;
            initListener.onInitComplete(true);
        }).start();
    }

    public int getInitStatus() {
        return initStatus;
    }

    public boolean isInitComplete() {
        return initStatus == 2;
    }

    public Agent getAgent() {
        return agent;
    }

    public Updater getUpdater() throws DDSNotInitCompleteException {
        check();
        return new Updater();
    }

    /** The licence check: no key, setting or call makes it pass here. */
    public boolean isAuthSuccess() throws DDSNotInitCompleteException {
        check();
        return false;
    }

    /** Asks the licence server, which refuses after a while, as over a network. */
    public void doAuth() throws DDSNotInitCompleteException {
        check();
        final AuthListener listener = authListener;
        new Thread(() -> {
            SystemClock.sleep(3000);
            listener.onAuthFailed("auth", "licence refused");
        }).start();
    }

    public void release() {
        initStatus = 0;
        authListener = null;
    }

    private void check() throws DDSNotInitCompleteException {
        if (!isInitComplete()) throw new DDSNotInitCompleteException();
    }

    public static class Updater {
        /** There are no new resources here, so no callback runs (onUpdateFinish would relaunch the app). */
        public void update(DDSUpdateListener listener) {
            AILog.w("DDS", "no resource update");
        }
    }
}
