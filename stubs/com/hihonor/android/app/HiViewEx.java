/*
 * Stand-in for the platform's com.hihonor.android.app.HiViewEx (the HiView service's extended
 * API, a system API no registry serves): keeps the events reported to it, so a run can show them.
 */
package com.hihonor.android.app;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HiViewEx {
    private static final List<HiEventEx> REPORTED = new CopyOnWriteArrayList<>();

    private HiViewEx() {
    }

    /**
     * Something that can be turned into an event.
     */
    public interface Reportable {
        HiEventEx toGarteNia();
    }

    /** An event whose one field is the reporting package's content text. */
    public static HiEventEx byContent(int id, Context context, String content) {
        return new HiEventEx(id).putString("PACKAGE_NAME", context.getPackageName()).putString("CONTENT", content);
    }

    public static void report(HiEventEx event) {
        REPORTED.add(event);
        Log.i("HiViewEx", "report " + event);
    }

    public static void report(Reportable reportable) {
        report(reportable.toGarteNia());
    }

    /** The events reported so far. */
    public static List<HiEventEx> getReported() {
        return REPORTED;
    }
}
