/*
 * Static helpers that wrap Gson to test, parse and produce JSON text, building a fresh Gson or
 * parser on each call.
 */
package com.hihonor.ddmp.dfx.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * JsonUtils
 *
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";

    /**
     * Returns true only when the text parses and its top-level value is an object; a parse
     * failure, an array or a primitive such as 5 all give false.
     */
    public static boolean isJsonString(String string) {
        JsonElement element;
        try {
            element = new JsonParser().parse(string);
        } catch (Exception e) {
            return false;
        }
        if (element == null || !element.isJsonObject()) {
            return false;
        }
        return true;
    }

    public static String readJsonFromObject(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * Unlike readObjectFromJson, an exception from malformed input reaches the caller here.
     */
    public static Map readMapFromJson(String json) {
        return new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /**
     * Any Gson failure is logged and turned into a null result.
     */
    public static <T> T readObjectFromJson(String json, Class<T> clz) {
        try {
            return new Gson().fromJson(json, clz);
        } catch (Exception e) {
            Log.e(TAG, "read object from json catch exception:" + e.getMessage());
            return null;
        }
    }

    public static String readStringFromMap(Map map) {
        return new Gson().toJson(map);
    }
}
