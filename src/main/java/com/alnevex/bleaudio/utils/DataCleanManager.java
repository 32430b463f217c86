/*
 * Adds up the sizes of all files in the app's internal and external cache folders by a recursive
 * walk, and formats the total for display.
 */
package com.alnevex.bleaudio.utils;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * 应用缓存（内部与外部缓存目录）的大小
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return Formatter.formatFileSize(context, size);
    }

    private static long getFolderSize(File dir) {
        long size = 0;
        // A null folder, such as a missing external cache, or a folder that cannot be listed
        // counts as 0 bytes.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders add their own contents recursively; plain files add their length.
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }
}
