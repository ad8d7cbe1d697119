/*
 * Shares one cached thread pool among several users by counting start calls. Tasks go through
 * SafeRunnable so their exceptions are logged, and execute returns null while no pool exists.
 */
package com.hihonor.ddmp.dfx.utils;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * SafeThreadPool
 *
 */
public class SafeThreadPool {
    private static final String TAG = "SafeThreadPool";

    private final Object LOCK = new Object();

    private ExecutorService executorService;

    private int REF_COUNT = 0;

    public Future execute(String name, Runnable runnable) {
        synchronized (LOCK) {
            if (runnable == null || executorService == null) {
                return null;
            }
            return executorService.submit(new SafeRunnable(name, runnable));
        }
    }

    public void shutdown() {
        synchronized (LOCK) {
            Log.i(TAG, "try to shut down safe thread pool, REF_COUNT:" + REF_COUNT);
            // A shutdown with the count already at zero is ignored, so the count never goes
            // negative. Example: start, start gives a count of 2 and one pool; the first shutdown
            // leaves 1 with the pool running, and the second reaches 0 and shuts it down.
            if (REF_COUNT <= 0) {
                return;
            }
            REF_COUNT -= 1;
            if (REF_COUNT == 0 && executorService != null) {
                Log.i(TAG, "shut down safe thread pool");
                executorService.shutdown();
                executorService = null;
            }
        }
    }

    public void start() {
        synchronized (LOCK) {
            REF_COUNT += 1;
            if (executorService == null) {
                Log.i(TAG, "start SafeThreadPool");
                executorService = Executors.newCachedThreadPool();
            }
        }
    }
}
