/*
 * Stand-in for the platform's com.hihonor.android.util.HwLogEx (a system API no registry serves):
 * the big-data log. Writes each record to the Android log under its tag.
 */
package com.hihonor.android.util;

import android.util.Log;

public final class HwLogEx {
    private HwLogEx() {
    }

    public static void dubaid(String tag, String message) {
        Log.i(tag, message);
    }
}
