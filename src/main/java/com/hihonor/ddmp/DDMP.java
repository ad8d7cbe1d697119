/*
 * Application class that gives WorkManager its configuration on demand through
 * Configuration.Provider: INFO as the minimum log level and an ApplicationHelper as the handler
 * for initialization exceptions; onCreate adds nothing beyond the superclass.
 */
package com.hihonor.ddmp;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import handler.ApplicationHelper;

/**
 * application
 */
public class DDMP extends Application implements Configuration.Provider {
    public static final int DEFAULT_CODE = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // A new Configuration is built on each call.
        return new Configuration.Builder()
            .setMinimumLoggingLevel(Log.INFO)
            .setInitializationExceptionHandler(new ApplicationHelper())
            .build();
    }
}
