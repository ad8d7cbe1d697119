/*
 * Loads the list of Business entries from the business_config.json asset with Gson and serves it
 * to callers, alongside a package permission check. It is a lazily created singleton: getInstance
 * returns the shared object, and init must then run once with a Context before checkPermission is
 * called, because init is what stores the application context. init and getBusinesses share the
 * object's monitor, so a reader never sees the list mid-replacement. A missing asset or malformed
 * JSON is logged and leaves the previous list, which is empty at first.
 */
package com.hihonor.ddmp.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * business config
 */
public final class BusinessConfig {
    private static final String TAG = "BusinessConfig";

    private static final String CONFIG_NAME = "business_config.json";

    static {
        // Loads the native library when the class is first used, before any instance exists.
        System.loadLibrary("DataSyncCommon");
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile BusinessConfig INSTANCE = null;

    private static final Object LOCK = new Object();

    private Context context;

    private List<Business> businesses = new ArrayList<>();

    private BusinessConfig() {
    }

    /**
     * get instance
     *
     * @return BusinessConfig
     */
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

    /**
     * init business config
     *
     * @param ctx context
     */
    public synchronized void init(Context ctx) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held.
        this.context = ctx.getApplicationContext();
        // try-with-resources closes the reader, and with it the asset stream, on both success and
        // failure.
        try (Reader reader = new InputStreamReader(ctx.getAssets().open(CONFIG_NAME))) {
            Type type = new BusinessListType().getType();
            Gson gson = new Gson();
            // Replaces the whole list; when the asset holds no JSON at all, Gson returns null, and
            // getBusinesses then returns null.
            businesses = gson.fromJson(reader, type);
        } catch (IOException | JsonParseException e) {
            Log.e(TAG, "fail to load " + CONFIG_NAME + ", e: " + e.getMessage());
        }
    }

    /**
     * check permission
     *
     * @param permission permission
     * @param packageName packageName
     * @return isPermissionGranted
     */
    public boolean checkPermission(String permission, String packageName) {
        // Uses the context stored by init; before init it is null and this line throws.
        PackageManager pm = context.getPackageManager();
        int res = pm.checkPermission(permission, packageName);
        Log.i(TAG, "check permission " + permission + " result: " + res);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * get businesses
     *
     * @return businesses
     */
    public synchronized List<Business> getBusinesses() {
        // Returns the internal list itself, not a copy, so callers share it with this object.
        return businesses;
    }
}
