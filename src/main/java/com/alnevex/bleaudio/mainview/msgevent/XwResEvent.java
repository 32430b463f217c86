/*
 * Immutable pair of strings fixed at construction: task names the kind of result and content holds
 * it.
 */
package com.alnevex.bleaudio.mainview.msgevent;

/**
 * 语音结果事件：task 为事件类别（如 "导航列表控制"、"musicfragment"），content 为内容
 */
public class XwResEvent {

    private String task;
    private String content;

    public XwResEvent(String task, String content) {
        this.task = task;
        this.content = content;
    }

    public String getTask() {
        return task;
    }

    public String getContent() {
        return content;
    }
}
