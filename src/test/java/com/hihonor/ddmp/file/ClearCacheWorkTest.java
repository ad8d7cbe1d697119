/*
 * Checks ClearCacheWork, which deletes the stroge_cache folder beside the external files
 * directory. It is enqueued through WorkManager with a fifteen-day initial delay. The test clock
 * is moved forward by hand, and WorkManager's own looper thread is idled so that work which has
 * come due actually runs. A second test checks that the work also succeeds when the folder does
 * not exist.
 */
package com.hihonor.ddmp.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheWorkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void enqueuedWorkDeletesCacheFolderOnceItsDelayHasPassed() throws IOException {
        // A nested folder and several files make the check cover deletion of a whole tree, not
        // just of an empty directory.
        File cache = new File(app.getExternalFilesDir(null).getParentFile(), "stroge_cache");
        assertTrue(new File(cache, "sub").mkdirs());
        assertTrue(new File(cache, "sub/a.bin").createNewFile());
        assertTrue(new File(cache, "b.bin").createNewFile());

        WorkManager.getInstance(app).enqueueUniqueWork("clear_cache_work", ExistingWorkPolicy.REPLACE,
            new OneTimeWorkRequest.Builder(ClearCacheWork.class).setInitialDelay(Duration.ofDays(15)).build());
        // Fourteen days is one day short of the delay, so the folder must survive. The extra day
        // afterwards makes the work due.
        ShadowSystemClock.advanceBy(Duration.ofDays(14));
        idleWorkManager();
        assertTrue(cache.exists());

        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        idleWorkManager();
        assertFalse(cache.exists());
    }

    @Test
    public void workSucceedsWithoutCacheFolder() {
        assertSame(Worker.Result.success(), new ClearCacheWork(app, new WorkerParameters()).doWork());
    }

    /**
     * Runs pending tasks on every looper whose thread is named WorkManager.
     * DistributedFileServiceTest reuses this helper after it advances the clock.
     */
    static void idleWorkManager() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("WorkManager".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }
}
