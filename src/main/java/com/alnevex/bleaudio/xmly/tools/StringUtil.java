/*
 * Holds the default category list as JSON text and a helper that turns a JSON array into an
 * ArrayList of a given element class.
 */
package com.alnevex.bleaudio.xmly.tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class StringUtil {
    /**
     * 默认分类, all shown on the music tab until the user saves a choice.
     */
    public static final String defaultCategorys = "["
            + "{\"id\":2,\"kind\":\"category\",\"category_name\":\"音乐\",\"order_num\":1,\"isSelected\":true},"
            + "{\"id\":3,\"kind\":\"category\",\"category_name\":\"有声书\",\"order_num\":2,\"isSelected\":true},"
            + "{\"id\":1,\"kind\":\"category\",\"category_name\":\"资讯\",\"order_num\":3,\"isSelected\":true}]";

    /**
     * getParameterized builds the type ArrayList<clazz> at runtime, so Gson creates clazz objects
     * rather than maps; a null json gives null.
     */
    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }
}
