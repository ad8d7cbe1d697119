/*
 * Wraps one named, private SharedPreferences file so that reads fall back to defaults and writes
 * become no-ops when the file could not be opened. The constructor is the only place the file is
 * obtained. After that, each getter reads through Optional, and each writer opens an editor, makes
 * one change and commits it with apply.
 */
package com.hihonor.ddmp.dfx.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.Optional;

/**
 * SharedPreferenceUtils
 *
 */
public class SharedPreferenceUtils {
    private static final String TAG = "SPUtils";

    /**
     * Stays null when the context is null or opening throws IllegalStateException, which sends
     * every method below down its fallback path.
     */
    private SharedPreferences localSp;

    public SharedPreferenceUtils(Context context, String name) {
        if (context == null) {
            return;
        }
        try {
            Log.e(TAG, name);
            localSp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    public void clear() {
        if (localSp == null) {
            return;
        }
        SharedPreferences.Editor editor = localSp.edit();
        if (editor == null) {
            return;
        }
        // Removes every key in this file, not only keys written through this class.
        editor.clear();
        editor.apply();
    }

    /**
     * Returns null, not an empty map, when no file is open.
     */
    public Map<String, ?> getAll() {
        if (localSp != null) {
            return localSp.getAll();
        }
        return null;
    }

    /**
     * A key stored with another type makes the SharedPreferences getter throw ClassCastException,
     * which this method does not catch.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return Optional.ofNullable(localSp)
                .map((pre) -> {
                    return pre.getBoolean(key, defValue);
                })
                .orElse(defValue);
    }

    public int getInt(String key, int defValue) {
        return Optional.ofNullable(localSp)
                .map((pre) -> {
                    return pre.getInt(key, defValue);
                })
                .orElse(defValue);
    }

    public long getLong(String key, long defValue) {
        return Optional.ofNullable(localSp)
                .map((pre) -> {
                    return pre.getLong(key, defValue);
                })
                .orElse(defValue);
    }

    /**
     * If the stored string or the default is null, map yields an empty Optional and orElse returns
     * defValue, so a null default still comes back as null.
     */
    public String getString(String key, String defValue) {
        return Optional.ofNullable(localSp)
                .map((pre) -> {
                    return pre.getString(key, defValue);
                })
                .orElse(defValue);
    }

    public void putBoolean(String key, boolean value) {
        if (localSp == null) {
            return;
        }
        SharedPreferences.Editor editor = localSp.edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean(key, value);
        // apply updates the in-memory values at once, so a following get sees them, while the disk
        // write happens later and reports no failure here.
        editor.apply();
    }

    public void putInt(String key, int value) {
        if (localSp == null) {
            return;
        }
        SharedPreferences.Editor editor = localSp.edit();
        if (editor == null) {
            return;
        }
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        if (localSp == null) {
            return;
        }
        SharedPreferences.Editor editor = localSp.edit();
        if (editor == null) {
            return;
        }
        editor.putLong(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        if (localSp == null) {
            return;
        }
        SharedPreferences.Editor editor = localSp.edit();
        if (editor == null) {
            return;
        }
        editor.putString(key, value);
        editor.apply();
    }
}
