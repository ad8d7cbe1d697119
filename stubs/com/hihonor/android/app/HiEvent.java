/*
 * Stand-in for the platform's com.hihonor.android.app.HiEvent (a system API no registry serves):
 * an event id with named fields, handed to HiView.
 */
package com.hihonor.android.app;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class HiEvent {
    private final int id;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public HiEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The fields put so far, in order. */
    public Map<String, Object> getFields() {
        return fields;
    }

    public HiEvent putInt(String key, int value) {
        fields.put(key, value);
        return this;
    }

    public HiEvent putLong(String key, long value) {
        fields.put(key, value);
        return this;
    }

    public HiEvent putBool(String key, boolean value) {
        fields.put(key, value);
        return this;
    }

    public HiEvent putString(String key, String value) {
        fields.put(key, value);
        return this;
    }

    /** Adds the reporting app's package name. */
    public HiEvent putAppInfo(Context context) {
        fields.put("PACKAGE_NAME", context.getPackageName());
        return this;
    }

    @Override
    public String toString() {
        return id + " " + fields;
    }
}
