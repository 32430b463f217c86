/*
 * Event holding one widget list data string. It has no setter, so it always returns the value set
 * in the constructor.
 */
package com.alnevex.bleaudio.mainview.msgevent;

public class JsonDuiWidgetListEvent {
    private String widgetListData;

    public JsonDuiWidgetListEvent(String widgetListData) {
        this.widgetListData = widgetListData;
    }

    public String getWidgetListData() {
        return widgetListData;
    }
}
