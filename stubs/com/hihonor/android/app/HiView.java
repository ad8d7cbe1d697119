/*
 * Stand-in for the platform's com.hihonor.android.app.HiView (the HiView fault and statistic
 * service, a system API no registry serves): keeps the events reported to it, so a run can show
 * them.
 */
package com.hihonor.android.app;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HiView {
    private static final List<HiEvent> REPORTED = new CopyOnWriteArrayList<>();

    private HiView() {
    }

    public static void report(HiEvent event) {
        REPORTED.add(event);
        Log.i("HiView", "report " + event);
    }

    /** The events reported so far. */
    public static List<HiEvent> getReported() {
        return REPORTED;
    }
}
