/*
 * Runs tasks in order on one background thread that start creates and shutdown quits, both guarded
 * by the same lock as the posting methods. Tasks posted before start or after shutdown are dropped
 * with a log line, and start after shutdown builds a new thread.
 */
package com.hihonor.ddmp.dfx.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * SafeHandler
 *
 */
public class SafeHandler {
    private static final String TAG = "SafeHandler";

    private final Object lock = new Object();

    private final String name;

    private HandlerThread handlerThread = null;

    private Handler handler = null;

    public SafeHandler(String name) {
        this.name = name;
    }

    public Looper getLooper() {
        synchronized (lock) {
            return handler != null ? handler.getLooper() : null;
        }
    }

    public void removeAllMessages() {
        synchronized (lock) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Posts with zero delay, so the task still runs later on the handler thread, not inside this
     * call.
     */
    public void run(Runnable runnable) {
        runDelayed(runnable, 0);
    }

    public void runDelayed(Runnable runnable, long delayMs) {
        if (runnable == null)
            return;

        synchronized (lock) {
            if (handler != null) {
                // Wrapping in SafeRunnable keeps a throwing task from ending the handler thread,
                // and renames that thread to this class's tag.
                Message message = Message.obtain(handler, new SafeRunnable(TAG, runnable));
                handler.sendMessageDelayed(message, delayMs);
            } else {
                Log.e(TAG, "Failed to run delayed, error: handler is null.");
            }
        }
    }

    public void shutdown() {
        synchronized (lock) {
            if (handler == null)
                return;

            // Clearing handler first makes later posts fail fast; quit then discards messages
            // still queued.
            handler = null;
            handlerThread.quit();
            handlerThread = null;
        }
    }

    public void start() {
        synchronized (lock) {
            if (handler != null)
                return;

            handlerThread = new HandlerThread(name);
            handlerThread.start();
            Looper threadLooper = handlerThread.getLooper();
            // Falls back to the main looper when the thread gives none, in which case tasks run on
            // the main thread.
            handler = new Handler(threadLooper != null ? threadLooper : Looper.getMainLooper());
        }
    }
}
