/*
 * Turns the info objects of this package into HiView events. Each send method creates a HiEvent
 * with a fixed event id, copies fields under fixed string keys and calls HiView.report; three of
 * them wrap this in a HiTrace span. The emit methods run the send on the caller's thread. The
 * report methods ignore null input and post the send as a task to the shared HANDLER. start() and
 * stop() keep a count, so the first start sets up the handler and the stop that brings the count
 * back to zero shuts it down; report tasks run on that handler.
 */
package com.hihonor.ddmp.dfx;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.app.HiEvent;
import com.hihonor.android.app.HiTrace;
import com.hihonor.android.app.HiTraceId;
import com.hihonor.android.app.HiView;
import com.hihonor.ddmp.dfx.utils.SafeHandler;
import com.hihonor.ddmp.dfx.utils.SafeRunnable;

import java.util.concurrent.atomic.AtomicInteger;

public class DFXReporter {
    /**
     * Counts start() calls not yet matched by stop(), so reporting ends with the last user's stop().
     */
    private static final AtomicInteger COUNT = new AtomicInteger(0);

    /**
     * Set only by the first start() while the count is zero; a start() made while the count is
     * above zero leaves the earlier context in place.
     */
    private static Context context;

    /**
     * Shared worker that runs every task posted by the report methods; start() starts it and the
     * last stop() shuts it down.
     */
    public static final SafeHandler HANDLER = new SafeHandler("DFXReporter");

    /**
     * Strings shorter than this are returned by anonymize unchanged.
     */
    private static final int THRESHOLD = 5;

    /**
     * Event ids passed to the HiEvent constructor; each send method uses exactly one of these
     * nine, and no two sends share one.
     */
    private static final int SYNC_DB_FAIL_EVENT_ID = 950020300;
    private static final int ATTACH_FAIL_EVENT_ID = 950020701;
    private static final int SYNC_FILE_OPERATION_FAIL_EVENT_ID = 950020700;
    private static final int SYNC_DB_STATISTIC_EVENT_ID = 991123006;
    private static final int ATTACH_STATISTIC = 991123007;
    private static final int FILE_READ_WRITE_STATISTIC = 991123008;
    private static final int FILE_MANAGER_STATISTIC = 991123009;
    private static final int FILE_CACHE_STATISTIC = 991123010;
    private static final int SINGLE_FILE_OPERATION_FAIL_EVENT_ID = 907353000;

    /**
     * Divisor that turns byte counts into whole kibibytes for the read-write event, truncating:
     * 1536 bytes becomes 1.
     */
    private static long KILO_BYTES = 1024;

    private static final String TAG = "DFXReporter";

    /**
     * Like the other emit methods, this sends at once on the calling thread and does no null
     * check, so a null argument fails on the first field access inside the send; the report
     * methods instead queue the work and skip null.
     */
    public static void emitAttachFault(FileFaultInfo fileFaultInfo) {
        sendAttachFault(fileFaultInfo);
    }

    public static void emitAttachStatistic(AttachStatisticInfo attachStatisticInfo) {
        sendAttachStatistic(attachStatisticInfo);
    }

    public static void emitDBSyncStatistic(DBSyncStatisticInfo dbSyncStatisticInfo, Context context) {
        sendDBSyncStatistic(dbSyncStatisticInfo, context);
    }

    public static void emitFileCacheStatistic(FileCacheStatisticInfo fileCacheStatisticInfo) {
        sendFileCacheStatistic(fileCacheStatisticInfo);
    }

    public static void emitFileManagerStatistic(FileManagerStatisticInfo fileManagerStatisticInfo) {
        sendFileManagerStatistic(fileManagerStatisticInfo);
    }

    public static void emitFileReadWriteStatistic(FileReadWriteStatisticInfo fileReadWriteStatisticInfo) {
        sendFileReadWriteStatistic(fileReadWriteStatisticInfo);
    }

    public static void emitSingleFileOperationFault(FileFaultInfo fileFaultInfo) {
        sendSingleFileOperationFault(fileFaultInfo);
    }

    public static void emitSyncDataBaseFault(DBFaultInfo dbFaultInfo) {
        sendSyncDataBaseFault(dbFaultInfo);
    }

    public static void emitSyncFileOperationFault(FileFaultInfo fileFaultInfo) {
        sendSyncFileOperationFault(fileFaultInfo);
    }

    // Keeps only the first and last five characters of longer input, masking the middle
    private static String anonymize(String data) {
        // Null or empty input, and strings shorter than THRESHOLD such as "abcd", come back
        // unchanged.
        if (TextUtils.isEmpty(data) || data.length() < THRESHOLD) {
            return data;
        }
        // For lengths 5 through 10, the two five-character ends would cover the whole string, so
        // the entire value becomes "***"; for example, "abcdefghij" gives "***".
        if (data.length() <= 2 * 5) {
            return "***";
        }
        // For the 12-character "abcdefghijkl", substring(0, 5) gives "abcde" and substring(7)
        // gives "hijkl", so the result is "abcde***hijkl".
        return data.substring(0, 5) + "***" + data.substring((data.length() - 5));
    }

    /**
     * The trace span begins before the event is built and ends after HiView.report, so the report
     * falls inside it. TARGET_NODE_ID is sent as given, without anonymize.
     */
    private static void sendAttachFault(FileFaultInfo fileFaultInfo) {
        HiTraceId hiTraceId = HiTrace.begin("reportAttachFault", 0);
        HiEvent event = new HiEvent(ATTACH_FAIL_EVENT_ID);
        event.putInt("ERR_CODE", fileFaultInfo.errorCode);
        event.putString("SERVICE_VERSION", fileFaultInfo.serviceVersion);
        event.putString("SDK_VERSION", fileFaultInfo.sdkVersion);
        event.putString("TARGET_NODE_ID", fileFaultInfo.targetNodeId);
        event.putInt("EXTERNAL_ERR_CODE", fileFaultInfo.externalErrorCode);
        event.putString("TYPE", fileFaultInfo.operationType);
        event.putString("PACKAGE_NAME", fileFaultInfo.pkgName);
        event.putString("TARGET_DEV_SYSTEM_VERSION", fileFaultInfo.targetDevSystemVersion);
        event.putString("TARGET_DEV_PRODUCT_NAME", fileFaultInfo.targetDevProductName);
        event.putString("TARGET_DEV_OS_VERSION", fileFaultInfo.targetDevOsVersion);
        HiView.report(event);
        HiTrace.end(hiTraceId);
    }

    /**
     * Values are read through getters and passed on unchanged, so strings the Builder never set
     * are handed to putString as null.
     */
    private static void sendAttachStatistic(AttachStatisticInfo attachStatisticInfo) {
        HiEvent event = new HiEvent(ATTACH_STATISTIC);
        event.putInt("TYPE", attachStatisticInfo.getType());
        event.putInt("ERR_CODE", attachStatisticInfo.getErrorCode());
        event.putInt("TIME", attachStatisticInfo.getTime());
        event.putInt("CHANNEL_TYPE", attachStatisticInfo.getChannelType());
        event.putString("PACKAGE_NAME", attachStatisticInfo.getPkgName());
        event.putString("TARGET_DEV_TYPE", attachStatisticInfo.getTargetDevType());
        event.putInt("EXTERNAL_ERR_CODE", attachStatisticInfo.getExternalErrorCode());
        event.putString("TARGET_DEV_SYSTEM_VERSION", attachStatisticInfo.getTargetDevSystemVersion());
        event.putString("TARGET_DEV_PRODUCT_NAME", attachStatisticInfo.getTargetDevProductName());
        event.putString("TARGET_DEV_OS_VERSION", attachStatisticInfo.getTargetDevOsVersion());
        HiView.report(event);
    }

    /**
     * This is the only send that adds application info, taken from the context passed in with the
     * call rather than the one stored by start(). The node id is masked with anonymize.
     */
    private static void sendDBSyncStatistic(DBSyncStatisticInfo dbSyncStatisticInfo, Context context) {
        HiEvent event = new HiEvent(SYNC_DB_STATISTIC_EVENT_ID);
        event.putString("CALLING_PACKAGE_NAME", dbSyncStatisticInfo.getCallingPackageName());
        event.putLong("SYNC_ERROR_CODE", dbSyncStatisticInfo.getErrorCode());
        event.putLong("TIME_COST", dbSyncStatisticInfo.getTimeCost());
        event.putString("TARGET_NODE_ID", anonymize(dbSyncStatisticInfo.getTargetNodeId()));
        event.putString("TARGET_PROD_ID", dbSyncStatisticInfo.getTargetProdId());
        event.putString("TARGET_APP_ID", dbSyncStatisticInfo.getTargetAppId());
        event.putString("DB_NAME", dbSyncStatisticInfo.getDbName());
        event.putLong("EXTERNAL_ERR_CODE", dbSyncStatisticInfo.getExternalErrorCode());
        event.putString("TARGET_DEV_SYSTEM_VERSION", dbSyncStatisticInfo.getTargetDevSystemVersion());
        event.putString("TARGET_DEV_PRODUCT_NAME", dbSyncStatisticInfo.getTargetDevProductName());
        event.putString("TARGET_DEV_OS_VERSION", dbSyncStatisticInfo.getTargetDevOsVersion());
        event.putAppInfo(context);
        HiView.report(event);
    }

    /**
     * The cache hit flag is reported under the key SUCCESS.
     */
    private static void sendFileCacheStatistic(FileCacheStatisticInfo fileCacheStatisticInfo) {
        HiEvent event = new HiEvent(FILE_CACHE_STATISTIC);
        event.putInt("TYPE", fileCacheStatisticInfo.getType());
        event.putString("FILE_NAME", fileCacheStatisticInfo.getFileName());
        event.putBool("SUCCESS", fileCacheStatisticInfo.getHit());
        HiView.report(event);
    }

    /**
     * The statistic's total time goes into the key TIME, and its count into COUNT.
     */
    private static void sendFileManagerStatistic(FileManagerStatisticInfo fileManagerStatisticInfo) {
        HiEvent event = new HiEvent(FILE_MANAGER_STATISTIC);
        event.putInt("TYPE", fileManagerStatisticInfo.getType());
        event.putInt("ERR_CODE", fileManagerStatisticInfo.getErrorCode());
        event.putInt("TIME", fileManagerStatisticInfo.getTotalTime());
        event.putString("TARGET_DEV_TYPE", fileManagerStatisticInfo.getTargetDevType());
        event.putInt("CHANNEL_TYPE", fileManagerStatisticInfo.getChannelType());
        event.putInt("EXTERNAL_ERR_CODE", fileManagerStatisticInfo.getExternalErrorCode());
        event.putString("PKG_NAME", fileManagerStatisticInfo.getPkgName());
        event.putInt("COUNT", fileManagerStatisticInfo.getCount());
        event.putString("TARGET_DEV_SYSTEM_VERSION", fileManagerStatisticInfo.getTargetDevSystemVersion());
        event.putString("TARGET_DEV_PRODUCT_NAME", fileManagerStatisticInfo.getTargetDevProductName());
        event.putString("TARGET_DEV_OS_VERSION", fileManagerStatisticInfo.getTargetDevOsVersion());
        HiView.report(event);
    }

    /**
     * bytes and fileSize are divided by the long KILO_BYTES before the int cast, so the event
     * carries whole kibibytes; totalTime is cast to int without scaling.
     */
    private static void sendFileReadWriteStatistic(FileReadWriteStatisticInfo fileReadWriteStatisticInfo) {
        HiEvent event = new HiEvent(FILE_READ_WRITE_STATISTIC);
        event.putInt("TYPE", fileReadWriteStatisticInfo.type);
        event.putInt("ERR_CODE", fileReadWriteStatisticInfo.errorCode);
        event.putInt("BYTES", (int) (fileReadWriteStatisticInfo.bytes / KILO_BYTES));
        event.putInt("TIME", (int) fileReadWriteStatisticInfo.totalTime);
        event.putString("FILE_NAME", fileReadWriteStatisticInfo.fileName);
        event.putInt("CHANNEL_TYPE", fileReadWriteStatisticInfo.channelType);
        event.putString("FILE_TYPE", fileReadWriteStatisticInfo.fileType);
        event.putString("TARGET_DEV_TYPE", fileReadWriteStatisticInfo.targetDevType);
        event.putInt("EXTERNAL_ERR_CODE", fileReadWriteStatisticInfo.externalErrorCode);
        event.putString("PKG_NAME", fileReadWriteStatisticInfo.pkgName);
        event.putInt("DATA_SOURCE", fileReadWriteStatisticInfo.dataSource);
        event.putInt("FILE_SIZE", (int) (fileReadWriteStatisticInfo.fileSize / KILO_BYTES));
        event.putString("TARGET_DEV_SYSTEM_VERSION", fileReadWriteStatisticInfo.targetDevSystemVersion);
        event.putString("TARGET_DEV_PRODUCT_NAME", fileReadWriteStatisticInfo.targetDevProductName);
        event.putString("TARGET_DEV_OS_VERSION", fileReadWriteStatisticInfo.targetDevOsVersion);
        HiView.report(event);
    }

    /**
     * Sends only the error code, the versions and the operation type: no target device fields, no
     * package name and no trace span.
     */
    private static void sendSingleFileOperationFault(FileFaultInfo fileFaultInfo) {
        HiEvent event = new HiEvent(SINGLE_FILE_OPERATION_FAIL_EVENT_ID);
        event.putInt("ERR_CODE", fileFaultInfo.errorCode);
        event.putString("SERVICE_VERSION", fileFaultInfo.serviceVersion);
        event.putString("SDK_VERSION", fileFaultInfo.sdkVersion);
        event.putString("TYPE", fileFaultInfo.operationType);
        HiView.report(event);
    }

    /**
     * The report is wrapped in a trace span named "GetDeviceProperty". The target node id is
     * masked with anonymize; the other strings are sent as given.
     */
    private static void sendSyncDataBaseFault(DBFaultInfo dbFaultInfo) {
        HiTraceId hiTraceId = HiTrace.begin("GetDeviceProperty", 0);
        HiEvent event = new HiEvent(SYNC_DB_FAIL_EVENT_ID);
        event.putInt("ERR_CODE", dbFaultInfo.getErrorCode());
        event.putString("SERVICE_VERSION", dbFaultInfo.getServiceVersion());
        event.putString("SDK_VERSION", dbFaultInfo.getSdkVersion());
        event.putString("TARGET_NODE_ID", anonymize(dbFaultInfo.getTargetNodeId()));
        event.putString("REQUEST_APPID", dbFaultInfo.getRequestAppId());
        event.putString("REQUEST_DB_NAME", dbFaultInfo.getRequestDbName());
        event.putString("TARGET_APPID", dbFaultInfo.getTargetAppId());
        event.putInt("EXTERNAL_ERR_CODE", dbFaultInfo.getExternalErrorCode());
        event.putString("TARGET_DEV_SYSTEM_VERSION", dbFaultInfo.getTargetDevSystemVersion());
        event.putString("TARGET_DEV_PRODUCT_NAME", dbFaultInfo.getTargetDevProductName());
        event.putString("TARGET_DEV_OS_VERSION", dbFaultInfo.getTargetDevOsVersion());
        HiView.report(event);
        HiTrace.end(hiTraceId);
    }

    /**
     * Uses the same keys as sendAttachFault except PACKAGE_NAME, under its own event id and trace
     * name. The node id is sent unmasked.
     */
    private static void sendSyncFileOperationFault(FileFaultInfo fileFaultInfo) {
        HiTraceId hiTraceId = HiTrace.begin("reportSyncFileFault", 0);
        HiEvent event = new HiEvent(SYNC_FILE_OPERATION_FAIL_EVENT_ID);
        event.putInt("ERR_CODE", fileFaultInfo.errorCode);
        event.putString("SERVICE_VERSION", fileFaultInfo.serviceVersion);
        event.putString("SDK_VERSION", fileFaultInfo.sdkVersion);
        event.putString("TARGET_NODE_ID", fileFaultInfo.targetNodeId);
        event.putInt("EXTERNAL_ERR_CODE", fileFaultInfo.externalErrorCode);
        event.putString("TYPE", fileFaultInfo.operationType);
        event.putString("TARGET_DEV_SYSTEM_VERSION", fileFaultInfo.targetDevSystemVersion);
        event.putString("TARGET_DEV_PRODUCT_NAME", fileFaultInfo.targetDevProductName);
        event.putString("TARGET_DEV_OS_VERSION", fileFaultInfo.targetDevOsVersion);
        HiView.report(event);
        HiTrace.end(hiTraceId);
    }

    /**
     * A null argument makes this return silently. Otherwise the send is wrapped in a named task
     * and posted to HANDLER, so this method returns before the event is built or reported; the
     * other report methods follow the same pattern.
     */
    public static void reportAttachFault(final FileFaultInfo fileFaultInfo) {
        if (fileFaultInfo == null) {
            return;
        }
        HANDLER.run(new SafeRunnable("reportAttachFault", true, () -> sendAttachFault(fileFaultInfo)));
    }

    public static void reportAttachStatistic(final AttachStatisticInfo attachStatisticInfo) {
        Log.i(TAG, "reportAttachStatistic");
        if (attachStatisticInfo == null) {
            return;
        }
        HANDLER.run(new SafeRunnable("reportAttachStatistic", true,
            () -> sendAttachStatistic(attachStatisticInfo)));
    }

    /**
     * The two log lines bracket only the posting of the task, not the send itself, which runs
     * later on HANDLER using the context captured here.
     */
    public static void reportDBSyncStatistic(DBSyncStatisticInfo dbSyncStatisticInfo, Context context) {
        if (dbSyncStatisticInfo == null) {
            return;
        }
        Log.i(TAG, "begin to reportDBSyncStatistic");
        HANDLER.run(new SafeRunnable("reportDBSyncStatistic", true,
            () -> sendDBSyncStatistic(dbSyncStatisticInfo, context)));
        Log.i(TAG, "reportDBSyncStatistic report end");
    }

    public static void reportFileCacheStatistic(final FileCacheStatisticInfo fileCacheStatisticInfo) {
        if (fileCacheStatisticInfo == null) {
            return;
        }
        HANDLER.run(new SafeRunnable("reportFileCacheStatistic", true,
            () -> sendFileCacheStatistic(fileCacheStatisticInfo)));
    }

    public static void reportFileManagerStatistic(final FileManagerStatisticInfo fileManagerStatisticInfo) {
        if (fileManagerStatisticInfo == null) {
            return;
        }
        HANDLER.run(new SafeRunnable("reportFileManagerStatistic", true,
            () -> sendFileManagerStatistic(fileManagerStatisticInfo)));
    }

    private static void reportFileReadWriteStatistic(final FileReadWriteStatisticInfo fileReadWriteStatisticInfo) {
        if (fileReadWriteStatisticInfo == null) {
            return;
        }
        HANDLER.run(new SafeRunnable("reportFileReadWriteStatistic", true,
            () -> sendFileReadWriteStatistic(fileReadWriteStatisticInfo)));
    }

    public static void reportSingleFileOperationFault(final FileFaultInfo fileFaultInfo) {
        if (fileFaultInfo == null) {
            return;
        }
        HANDLER.run(new SafeRunnable("reportFileFault", true,
            () -> sendSingleFileOperationFault(fileFaultInfo)));
    }

    public static void reportSyncDataBaseFault(final DBFaultInfo dbFaultInfo) {
        if (dbFaultInfo == null) {
            return;
        }
        HANDLER.run(new SafeRunnable("reportGetDevicePropertyFault", true,
            () -> sendSyncDataBaseFault(dbFaultInfo)));
    }

    public static void reportSyncFileOperationFault(final FileFaultInfo fileFaultInfo) {
        if (fileFaultInfo == null) {
            return;
        }
        HANDLER.run(new SafeRunnable("reportSyncFileFault", true,
            () -> sendSyncFileOperationFault(fileFaultInfo)));
    }

    /**
     * The first call stores the context, loads the native "dfx" library and starts HANDLER. Later
     * calls, while the count is above zero, only raise the count.
     */
    public static synchronized void start(Context context) {
        // A count above zero means an earlier start is still in effect, so the handler is already
        // running and nothing is reloaded.
        if (COUNT.get() > 0) {
            Log.i(TAG, "duplicated initialize Reporter");
            COUNT.incrementAndGet();
            return;
        }
        // The count is raised only after the context is stored, the library is loaded and the
        // handler is started. If loadLibrary throws, COUNT stays at 0 and the next start() repeats
        // the whole setup.
        DFXReporter.context = context;
        System.loadLibrary("dfx");
        HANDLER.start();
        COUNT.incrementAndGet();
    }

    /**
     * Synchronized together with start(), so the count change and the handler start or shutdown
     * cannot interleave. For example, start, start, stop leaves the count at 1 with the handler
     * running; a second stop brings it to 0 and shuts the handler down.
     */
    public static synchronized void stop() {
        Log.i(TAG, "Reporter stop");
        if (COUNT.decrementAndGet() == 0) {
            HANDLER.shutdown();
        }
    }
}
