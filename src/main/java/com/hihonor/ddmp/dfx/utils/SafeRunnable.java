/*
 * Wraps a task so that running it first renames the current thread to the given name, when there
 * is one, then runs the task and logs any Throwable instead of letting it escape.
 */
package com.hihonor.ddmp.dfx.utils;

import android.util.Log;

/**
 * SafeRunnable
 *
 */
public final class SafeRunnable implements Runnable {
    private static final String TAG = "SafeRunnable";

    private final String name;

    private final boolean shouldMonitor;

    private final Runnable runnable;

    public SafeRunnable(String name, Runnable runnable) {
        this(name, false, runnable);
    }

    public SafeRunnable(String name, boolean shouldMonitor, Runnable runnable) {
        this.name = name;
        this.shouldMonitor = shouldMonitor;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // A null task makes run a no-op that leaves the thread name unchanged.
        if (runnable == null)
            return;

        switchThreadName();

        try {
            runnable.run();
        } catch (Throwable exception) {
            Log.e(TAG, String.valueOf(exception));
        }
    }

    private void switchThreadName() {
        if (name == null)
            return;
        Thread.currentThread().setName(name);
    }
}
