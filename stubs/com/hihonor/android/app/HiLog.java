/*
 * Stand-in for the platform's com.hihonor.android.app.HiLog (a system API no registry serves):
 * writes each line to android.util.Log under the label, after formatting it with its arguments.
 */
package com.hihonor.android.app;

import android.util.Log;

public final class HiLog {
    private HiLog() {
    }

    public static int d(int domain, String label, boolean isFmt, String format, Object... args) {
        return Log.d(label, text(isFmt, format, args));
    }

    public static int i(int domain, String label, boolean isFmt, String format, Object... args) {
        return Log.i(label, text(isFmt, format, args));
    }

    public static int w(int domain, String label, boolean isFmt, String format, Object... args) {
        return Log.w(label, text(isFmt, format, args));
    }

    public static int e(int domain, String label, boolean isFmt, String format, Object... args) {
        return Log.e(label, text(isFmt, format, args));
    }

    private static String text(boolean isFmt, String format, Object... args) {
        return isFmt ? String.format(format, args) : format;
    }
}
