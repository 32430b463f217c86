// Stand-in for utilcode 1.x CacheUtils (registry serves only 1.30.7, AndroidX-based): counts the files of its cache folder.
package com.blankj.utilcode.util;

import java.io.File;

public final class CacheUtils {
    private final File dir;

    private CacheUtils(File dir) {
        this.dir = dir;
    }

    // the folder <app cache dir>/cacheUtils
    public static CacheUtils getInstance() {
        return new CacheUtils(new File(Utils.getApp().getCacheDir(), "cacheUtils"));
    }

    public int getCacheCount() {
        File[] files = dir.listFiles();
        return files == null ? 0 : files.length;
    }

    public long getCacheSize() {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) size += f.length();
        return size;
    }
}
