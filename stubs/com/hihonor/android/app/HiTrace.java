/*
 * Stand-in for the platform's com.hihonor.android.app.HiTrace (the distributed trace service, a
 * system API no registry serves): keeps the current thread's trace id and logs trace points.
 */
package com.hihonor.android.app;

import android.util.Log;

import java.util.concurrent.atomic.AtomicLong;

public final class HiTrace {
    private static final String TAG = "HiTrace";
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final ThreadLocal<HiTraceId> CURRENT = new ThreadLocal<>();

    private HiTrace() {
    }

    /** Starts a trace chain on this thread. */
    public static HiTraceId begin(String name, int flags) {
        HiTraceId id = new HiTraceId(NEXT_ID.getAndIncrement(), 0);
        CURRENT.set(id);
        Log.d(TAG, "begin " + name + " " + id);
        return id;
    }

    /** Ends the trace chain if it is this thread's. */
    public static void end(HiTraceId id) {
        if (id != null && id.equals(CURRENT.get())) {
            CURRENT.remove();
        }
        Log.d(TAG, "end " + id);
    }

    /** This thread's trace id; an invalid one when none was begun. */
    public static HiTraceId getId() {
        HiTraceId id = CURRENT.get();
        return id != null ? id : new HiTraceId(0, 0);
    }

    public static void setId(HiTraceId id) {
        CURRENT.set(id);
    }

    /** A new span of this thread's chain, made current. */
    public static HiTraceId createSpan() {
        HiTraceId parent = getId();
        HiTraceId span = new HiTraceId(parent.getChainId(), NEXT_ID.getAndIncrement());
        CURRENT.set(span);
        return span;
    }

    public static void tracePoint(int type, HiTraceId id, String format, Object... args) {
        Log.d(TAG, type + " " + id + " " + String.format(format, args));
    }
}
