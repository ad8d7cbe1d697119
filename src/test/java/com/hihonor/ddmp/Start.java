package com.hihonor.ddmp;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: Robolectric creates the application from the manifest, the stand-ins are
 * installed, and each component that comes up prints one line. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
        System.out.println("app: " + app.getClass().getName() + " started as " + app.getPackageName());
        Configuration config = WorkManager.getInstance(app).getConfiguration();
        System.out.println("WorkManager: minimum logging level " + config.getMinimumLoggingLevel()
            + ", start-up failures to " + config.getInitializationExceptionHandler().getClass().getName());
    }
}
