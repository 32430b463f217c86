/*
 * Event object holding a single showTab flag, read with isShowTab, that states whether the tab bar
 * is to be shown.
 */
package com.alnevex.bleaudio.mainview.msgevent;

/**
 * 隐藏tab
 */

public class FragmentSwitchEvent {

    private boolean showTab;

    public FragmentSwitchEvent(boolean showTab) {
        this.showTab = showTab;
    }

    public boolean isShowTab() {
        return showTab;
    }

    public void setShowTab(boolean showTab) {
        this.showTab = showTab;
    }
}
