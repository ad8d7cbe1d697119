/*
 * Android service that hands bound clients one DistributedFileServiceImpl and drives its life
 * cycle. onCreate cancels any pending cache clean-up and initialises the impl. onBind and onUnbind
 * keep a bind count in the impl: it starts the impl on the first bind and asks it to consider
 * stopping when the count returns to zero. onDestroy schedules ClearCacheWork fifteen days later,
 * then destroys the impl.
 */
package com.hihonor.ddmp.file;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.IBinder;
import android.view.Display;
import android.view.WindowManager;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.hihonor.ddmp.file.util.DfsLog;

import java.time.Duration;

public class DistributedFileService extends Service {

    private static final String CLEAR_CACHE_WORK = "clear_cache_work";

    private static final String TAG = "DistributedFileService";

    private DistributedFileServiceImpl impl;

    /**
     * Falls back to the given context when the display service or the default display is missing.
     * Otherwise it returns a window context of the application overlay type on the default
     * display.
     */
    private Context getWindowContext(Context target) {
        DisplayManager displayManager = target.getSystemService(DisplayManager.class);
        if (displayManager == null) {
            DfsLog.w(TAG, "getWindowContext: displayManager is null.");
            return target;
        }
        Display primaryDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        if (primaryDisplay == null) {
            DfsLog.w(TAG, "getWindowContext: primaryDisplay is null.");
            return target;
        }
        Context displayContext = target.createDisplayContext(primaryDisplay);
        return displayContext.createWindowContext(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Counts up: going from 0 to 1 starts the impl, while going from 1 to 2 only returns it.
        // Unbinding reverses this, and going from 1 to 0 calls judgeStopService.
        impl.setBindFlag(impl.getBindFlag() + 1);
        DfsLog.i(TAG, "onBind, package: " + intent.getPackage() + ", bindFlag: " + impl.getBindFlag());
        if (impl.getBindFlag() == 1) {
            DfsLog.i(TAG, "onBind startService...");
            impl.startService();
        }
        return impl;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DfsLog.i(TAG, "onCreate");
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        // Cancelling here stops a clean-up queued by an earlier onDestroy from deleting the cache
        // while the service runs again.
        workManager.cancelUniqueWork(CLEAR_CACHE_WORK);
        impl = new DistributedFileServiceImpl(getWindowContext(getApplication()));
        int result = impl.init();
        // A non-zero init result is only logged; the service keeps running with that impl.
        if (result != 0) {
            DfsLog.e(TAG, "fail to start service, error(" + result +")");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DfsLog.i(TAG, "onDestroy");
        OneTimeWorkRequest clearWork = new OneTimeWorkRequest.Builder(ClearCacheWork.class).setInitialDelay(Duration.ofDays(15)).build();
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        // REPLACE restarts the fifteen-day delay if a clean-up is already queued.
        workManager.enqueueUniqueWork(CLEAR_CACHE_WORK,
            ExistingWorkPolicy.REPLACE, clearWork);
        impl.destroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        impl.setBindFlag(impl.getBindFlag() - 1);
        DfsLog.i(TAG, "onUnbind, " + intent.getPackage() + ", bindFlag: " + impl.getBindFlag());
        if (impl.getBindFlag() == 0) {
            impl.judgeStopService();
        }
        return super.onUnbind(intent);
    }
}
