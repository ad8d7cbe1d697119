/*
 * Tells whether the calling thread is the one that runs the main Looper.
 */
package galvodor;

import android.os.Looper;

public final class MainThreadChecker {
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
