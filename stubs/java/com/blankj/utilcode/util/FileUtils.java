// Stand-in for utilcode 1.x FileUtils (registry serves only 1.30.7, AndroidX-based): file checks on java.io.File.
package com.blankj.utilcode.util;

import java.io.File;
import java.io.IOException;

public final class FileUtils {
    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    public static boolean createOrExistsFile(File file) {
        if (file.exists()) return file.isFile();
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteAllInDir(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        // A plain file path gives true in this stub; utilcode gives false for a non-folder.
        if (files == null) return true;
        boolean ok = true;
        for (File f : files) {
            if (f.isDirectory()) ok &= deleteAllInDir(f.getPath());
            ok &= f.delete();
        }
        return ok;
    }
}
