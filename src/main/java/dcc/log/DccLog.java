/*
 * Logs everything under the single tag NorteNexLog, prefixing the caller's tag to each message. A
 * static block reads the HWINFO and HWModuleLog booleans from android.util.Log by reflection once,
 * at class load. Debug output appears only when sIsHnDetailLog ends up true. Debug arguments are
 * joined in a per-thread StringBuilder from threadBuilder.
 */
package dcc.log;

import android.util.Log;

import java.lang.reflect.Field;

public final class DccLog {
    public static final ThreadLocal<StringBuilder> threadBuilder = ThreadLocal.withInitial(new StringBuilderSupplier());

    public static boolean hwModuleLog;

    public static boolean sIsHnDetailLog;

    static {
        // If any reflection step throws, sIsHnDetailLog keeps its default false, so debug logging
        // stays off.
        boolean hnDetailLog = false;
        try {
            Field hwModuleLog1 = Log.class.getField("HWModuleLog");
            Field hnongYaAarLog = Log.class.getField("HWINFO");

            boolean hnLog = hnongYaAarLog.getBoolean(null);
            hwModuleLog = hwModuleLog1.getBoolean(null);
            // Detail logging is on if HWINFO is set, or if HWModuleLog is set and the NorteNexLog
            // tag is loggable at INFO.
            if (hnLog || (hwModuleLog && Log.isLoggable("NorteNexLog", Log.INFO))) {
                hnDetailLog = true;
            }
            sIsHnDetailLog = hnDetailLog;

            logDebug("NorteNexLog", "sIsHnDetailLog:" + sIsHnDetailLog + " HnModuleDebug:" + hwModuleLog);
        } catch (IllegalArgumentException e) {
            logError("NorteNexLog", "error:getLogField--IllegalArgumentException" + e.getMessage());
        } catch (IllegalAccessException e) {
            logError("NorteNexLog", "error:getLogField--IllegalAccessException" + e.getMessage());
        } catch (NoSuchFieldException e) {
            logError("NorteNexLog", "error:getLogField--NoSuchFieldException" + e.getMessage());
        }
    }

    public static void logInfo(String tag, String msg) {
        Log.i("NorteNexLog", tag + ": " + msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w("NorteNexLog", tag + ": " + msg);
    }

    public static void logError(String tag, String msg) {
        Log.e("NorteNexLog", tag + ": " + msg);
    }

    public static void logDebug(String tag, Object... msgs) {
        if (!sIsHnDetailLog) {
            return;
        }
        // With no arguments the text is "NULL". Otherwise each argument gets a leading space, so
        // logDebug("T", 1, "x") logs "T:  1 x".
        Log.d("NorteNexLog", tag + ": " + (msgs.length == 0 ? "NULL" : allMsg(msgs)));
    }

    private static String allMsg(Object[] msgs) {
        // The per-thread builder is cleared before reuse so that this thread's previous message
        // does not carry into the next.
        StringBuilder builder = threadBuilder.get();
        if (builder != null) {
            builder.setLength(0);
        }
        for (Object msg : msgs) {
            builder.append(" ").append(msg);
        }
        return builder.toString();
    }
}
