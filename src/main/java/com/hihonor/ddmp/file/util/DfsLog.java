/*
 * Sends every message to the Android log under the single tag "FileSync", with the caller's module
 * name in front.
 */
package com.hihonor.ddmp.file.util;

import android.util.Log;

public class DfsLog {
    private static final String SEPARATOR = ": ";
    private static final String TAG = "FileSync";

    private DfsLog() {
    }

    public static void d(final String module, final String msg) {
        // The logged text is the module, then ": ", then the message. For example, d("MountUtil",
        // "x") logs "MountUtil: x" at debug level.
        Log.d(TAG, module + SEPARATOR + msg);
    }

    public static void e(final String module, final String msg) {
        Log.e(TAG, module + SEPARATOR + msg);
    }

    public static void i(final String module, final String msg) {
        Log.i(TAG, module + SEPARATOR + msg);
    }

    public static void w(final String module, final String msg) {
        Log.w(TAG, module + SEPARATOR + msg);
    }

}
