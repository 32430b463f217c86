/*
 * Event holding one boolean, weakUpMainService, with a getter and setter; it carries no other data
 * and performs no action itself.
 */
package com.alnevex.bleaudio.mainview.msgevent;

public class WeakUpEvent {

    private boolean weakUpMainService;

    public WeakUpEvent(boolean weakUpMainService) {
        this.weakUpMainService = weakUpMainService;
    }

    public boolean isWeakUpMainService() {
        return weakUpMainService;
    }

    public void setWeakUpMainService(boolean weakUpMainService) {
        this.weakUpMainService = weakUpMainService;
    }
}
