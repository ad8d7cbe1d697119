/*
 * Posts runnables to a Handler after a delay, wrapping each one in SafeRunnable2 before it is
 * queued. postDelayedTask reads handler only while holding lock. When handler is null, the task is
 * dropped and an error is logged instead.
 */
package helpers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import async.SafeRunnable2;

public final class SafeDelayedRunner {
    public final Object lock = new Object();

    public HandlerThread handlerThread = null;

    public Handler handler = null;

    public final void postDelayedTask(SafeRunnable2 runnable, final long delay) {
        synchronized (lock) {
            if (handler != null) {
                // Message.obtain takes a pooled message whose callback is the wrapped runnable.
                // The delay is counted in milliseconds from now.
                final Message msg = Message.obtain(handler,
                        new SafeRunnable2(runnable, 1));
                handler.sendMessageDelayed(msg, delay);
            } else {
                Log.e("SafeHandler", "Failed to run delayed, error: handler is null.");
            }
        }
    }
}
