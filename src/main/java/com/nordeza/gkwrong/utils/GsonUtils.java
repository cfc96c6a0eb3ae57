package com.nordeza.gkwrong.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON with one shared Gson.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    /** Parses json; a text that does not parse gives null. */
    public static <T> T toObject(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
