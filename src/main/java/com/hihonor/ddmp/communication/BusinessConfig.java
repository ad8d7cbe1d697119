/*
 * Lazily created singleton that loads Business entries from a JSON asset with Gson and checks
 * package permissions. init must run first, because checkPermission dereferences the context that
 * init stores. getBusinesses hands back the internal list itself, not a copy.
 */
package com.hihonor.ddmp.communication;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class BusinessConfig {
    private static final String TAG = "BusinessConfig";

    private static final String CONFIG_NAME = "business_config.json";

    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private static volatile BusinessConfig INSTANCE;

    private static final Object LOCK = new Object();

    private Context context;

    private List<Business> businesses = new ArrayList<>();

    private BusinessConfig() {
    }

    public static BusinessConfig getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new BusinessConfig();
                }
            }
        }
        return INSTANCE;
    }

    public boolean checkPermission(String permission, String packageName) {
        int checkPermission = context.getPackageManager().checkPermission(permission, packageName);
        Log.i(TAG, "check permission " + permission + " result: " + checkPermission);
        // 0 is PackageManager.PERMISSION_GRANTED, so any other result, including denial, yields
        // false.
        return checkPermission == 0;
    }

    public synchronized List<Business> getBusinesses() {
        return businesses;
    }

    public synchronized void init(Context context) {
        // Keeps the application context rather than the caller's, since the singleton outlives it.
        this.context = context.getApplicationContext();
        try (Reader reader = new InputStreamReader(
                context.getAssets().open(CONFIG_NAME))) {
            Type type = new BusinessListType().getType();
            businesses = new Gson().fromJson(reader, type);
        } catch (IOException | JsonParseException e) {
            Log.e(TAG, "fail to load " + CONFIG_NAME + ", e: " + e.getMessage());
        }
    }
}
