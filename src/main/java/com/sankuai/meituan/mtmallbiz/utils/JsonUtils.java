/*
 * Thin static wrappers over one shared Gson instance that turn JSON text into objects of a given
 * class or type, and objects back into JSON text.
 */
package com.sankuai.meituan.mtmallbiz.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class JsonUtils {
    /**
     * Gson instances can be used from several threads at once, so this one serves every call.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * The TypeToken form keeps generic type arguments, such as a List of some class, that a plain
     * Class cannot carry.
     */
    public static <T> T fromJson(String json, TypeToken<T> token) {
        return GSON.fromJson(json, token.getType());
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }
}
