/*
 * Posts delayed work to handler while holding lock. Each task is wrapped in a SafeRunnable2 of
 * kind 0, so a throw is logged rather than escaping onto the handler thread; with no handler set,
 * the task is dropped and an error logged.
 */
package async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import datasync.DataSyncLog;

public final class SafeHandler2 {
    public final Object lock = new Object();

    public HandlerThread thread = null;

    public Handler handler = null;

    public final void postDelayed(Runnable runnable, long millis) {
        synchronized (this.lock) {
            if (this.handler != null) {
                Message message =Message.obtain(this.handler, new SafeRunnable2(runnable, 0));
                this.handler.sendMessageDelayed(message, millis);

            } else {
                DataSyncLog.logError("SafeHandler", "Failed to run delayed, error: handler is null.");
            }
        }
    }
}
