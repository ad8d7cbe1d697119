/*
 * Wraps a task so it runs under a given thread name and any Throwable it throws is logged instead
 * of propagated. kind chooses the log target: 0 writes through DataSyncLog, and any other value
 * writes through Log.e.
 */
package async;

import android.util.Log;

import datasync.DataSyncLog;

public final class SafeRunnable2 implements Runnable {
    public final String threadName;
    public final Runnable task;
    public int kind;

    public SafeRunnable2(String threadName, Runnable task, int kind) {
        this.kind = kind;
        this.threadName = threadName;
        this.task = task;
    }

    public SafeRunnable2(Runnable runnable, int i) {
        // Collapses any kind other than 1 to 0; for example, 2 becomes 0 and 1 stays 1, with the
        // thread name fixed to "SafeHandler".
        this("SafeHandler", runnable, i !=1?0:1);
    }

    @Override
    public final void run() {
        // Both branches run the task in the same way and differ only in where a failure is logged;
        // a null task is skipped silently.
        switch (kind)
        {
            case 0:
            {
                if (task != null) {
                    if (threadName != null) {
                        // The current thread keeps this name after the task finishes; it is not
                        // restored.
                        Thread.currentThread().setName(threadName);
                    }
                    try {
                        task.run();
                    } catch (Throwable e) {
                        DataSyncLog.logError("SafeRunnable", Log.getStackTraceString(e));
                    }
                }
            }
                break;
            default:
            {
                if (task != null) {
                    if (threadName != null) {
                        Thread.currentThread().setName(threadName);
                    }
                    try {
                        task.run();
                    } catch (Throwable e) {
                        Log.e("FileSyncSDK", "SafeRunnable: runnable failed", e);
                    }
                }
            }
                break;
        }
    }
}
