/*
 * Stand-in for the platform's com.hihonor.android.app.HiEventEx (a system API no registry
 * serves): an event id with named fields, put in a chain, handed to HiViewEx.
 */
package com.hihonor.android.app;

import java.util.LinkedHashMap;
import java.util.Map;

public class HiEventEx {
    private final int id;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public HiEventEx(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The fields put so far, in order. */
    public Map<String, Object> getFields() {
        return fields;
    }

    public HiEventEx putInt(String key, int value) {
        fields.put(key, value);
        return this;
    }

    public HiEventEx putLong(String key, long value) {
        fields.put(key, value);
        return this;
    }

    public HiEventEx putString(String key, String value) {
        fields.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return id + " " + fields;
    }
}
