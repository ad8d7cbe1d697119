/*
 * Sends EventBus log messages to Android's Log under the tag "EventBus", converting
 * java.util.logging levels to Android priorities.
 */
package eventbus.logging;

import android.util.Log;

import java.util.logging.Level;

import eventbus.Logger;

public final class AndroidLogHandler implements Logger {
    public static final  boolean androidLogAvailable;

    /**
     * Worked cases: 300 maps to VERBOSE, 500 to DEBUG, 800 to INFO, 900 to WARN and 1000 to ERROR.
     * A custom level of 850 maps to INFO, and Level.ALL (Integer.MIN_VALUE) maps to VERBOSE.
     */
    public static int toAndroidPriority(Level level) {
        int lev = level.intValue();

        // Android priorities: VERBOSE → ASSERT (2-7), Java: FINEST → SEVERE (300-1000)
        if (lev < 800) {
            // FINEST (300) → VERBOSE (2)
            // FINER (400) → VERBOSE (2)
            // FINE (500) → DEBUG (3)
            // CONFIG (700) → DEBUG (3)
            return lev < 500 ? Log.VERBOSE : Log.DEBUG;
        } else {
            if (lev < 900) {
                // INFO (800) → INFO (4)
                return Log.INFO;
            } else if (lev < 1000) {
                // WARNING (900) → WARN (5)
                return Log.WARN;
            } else {
                // SEVERE (1000) → ERROR (6)
                return Log.ERROR;
            }
        }
    }    

    static {
        // The flag becomes true only if android.util.Log can be loaded.
        boolean available = false;
        try {
            Class.forName("android.util.Log");
            available = true;
        } catch (ClassNotFoundException e) {
            // Not running on Android
        }
        androidLogAvailable = available;
    }

    @Override
    public final void log(Level level, String msg) {
        // Level.OFF is Integer.MAX_VALUE and would map to ERROR, so it is filtered out here
        // instead.
        if (level != Level.OFF) {
            Log.println(toAndroidPriority(level), "EventBus", msg);
        }
    }

    @Override
    public final void logWithThrowable(Level level, String msg, Throwable th) {
        if (level != Level.OFF) {
            // The stack trace is added after a newline, so message and trace go out as a single
            // Log entry.
            Log.println(toAndroidPriority(level), "EventBus", msg + '\n' + Log.getStackTraceString(th));
        }
    }    
}
