/*
 * Checks that Robolectric creates the manifest's application as DDMP, that WorkManager takes its
 * configuration from it (INFO minimum logging and an ApplicationHelper as the start-up exception
 * handler), and that the app name resource resolves.
 */
package com.hihonor.ddmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import handler.ApplicationHelper;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void manifestStartsDdmpAndWorkManagerTakesItsConfiguration() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DDMP);
        WorkManager workManager = WorkManager.getInstance(app);
        // getInstance returns the same instance on a second call, so the checks below read the one
        // configuration in use.
        assertSame(workManager, WorkManager.getInstance(app));
        assertEquals(Log.INFO, workManager.getConfiguration().getMinimumLoggingLevel());
        assertTrue(workManager.getConfiguration().getInitializationExceptionHandler() instanceof ApplicationHelper);
        assertEquals("Distributed Device Management", app.getString(R.string.app_name));
    }
}
