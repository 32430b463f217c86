// Stand-in for utilcode 1.x SPUtils (registry serves only 1.30.7, AndroidX-based): a named SharedPreferences file.
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A blank name is used as given here, unlike utilcode, which falls back to a file named
     * spUtils.
     */
    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    public void put(String key, String value) { sp.edit().putString(key, value).apply(); }

    public void put(String key, int value) { sp.edit().putInt(key, value).apply(); }

    public void put(String key, boolean value) { sp.edit().putBoolean(key, value).apply(); }

    public String getString(String key) { return sp.getString(key, ""); }

    public String getString(String key, String def) { return sp.getString(key, def); }

    public int getInt(String key, int def) { return sp.getInt(key, def); }

    public boolean getBoolean(String key, boolean def) { return sp.getBoolean(key, def); }

    public void clear() { sp.edit().clear().apply(); }
}
