/*
 * Carries a cache size as a string to event subscribers; it is fixed at construction.
 */
package com.alnevex.bleaudio.mainview.msgevent;

/**
 * 缓存大小
 */
public class CacheEvent {

    private String cacheSize;

    public CacheEvent(String cacheSize) {
        this.cacheSize = cacheSize;
    }

    public String getCacheSize() {
        return cacheSize;
    }
}
