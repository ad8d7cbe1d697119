/*
 * Connects a business app to the device control center through a content provider. initialize
 * starts the control center process in the background on the shared executor and logs the app's
 * name and version. It then stores the business ids and maps each id to the given callback in
 * static state. acquireProviderClient is how both provider tasks reach the provider.
 * queryRunningServices runs a query task on its own thread and waits at most one second for the
 * result.
 */
package nortenex.client;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.hihonor.controlcenter_aar.bean.ServiceInfo;

import dcc.log.DccLog;
import dcc.sync.AppInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * ControlCenter client, for other party to connect ControlCenter
 */
public final class ControlCenterClient {

    /**
     * 设备控制中心App通信授权码
     */
    public static String[] businessIds;

    /**
     * Authority used by acquireProviderClient to reach the provider, so both provider tasks in
     * this package call the same provider.
     */
    public static final Uri PROVIDER_URI = Uri.parse("content://com.hihonor.controlcenter.superdevice.ControlCenterProvider");

    /**
     * Listener of each business id, for the messages DCC forwards.
     */
    public static final HashMap<String, DccCallBack> listeners = new HashMap<>();

    /**
     * Runs one core thread and at most two. The second thread starts only after 10 tasks are
     * queued, and a further submission then throws RejectedExecutionException under AbortPolicy.
     * An idle extra thread ends after 1000 ms.
     */
    public static final ThreadPoolExecutor executor
            = new ThreadPoolExecutor(1, 2, 1000, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(10), new ThreadPoolExecutor.AbortPolicy());

    /**
     * Holds the callback from the most recent initialize that got past the empty-id check.
     */
    public static DisconnectListener listener;

    /**
     * Set true only at the end of a successful initialize. Any later call with a non-null context
     * clears it first, so it stays false if that call fails on an empty id list.
     */
    public static boolean initialized = false;

    /**
     * <br/> Initializing
     *
     * @param context     the context
     * @param bizIdParams the biz id params
     * @param dccCallback the dcc callback
     * @return boolean
     */
    public static synchronized boolean initialize(Context context, String[] bizIdParams, DisconnectListener dccCallback) {
        // A null context returns false before any state changes, so the initialized flag and
        // earlier ids are left as they were.
        if (context == null) {
            DccLog.logError("e", "init, context is null return");
            return false;
        }
        // Submitted before the ids are checked, so the process start is requested even when this
        // call later returns false. initialize does not wait for the task.
        executor.submit(new StartDccProcessTask(context));

        StringBuilder builder = new StringBuilder("init begin, devicecontrolcenter-aar.aar version : 14.09.00.024_build20240706_1435_release , Business App : ")
                .append(AppInfoUtil.getAppName(context)).append('_');
        // version name of the business app
        String versionName;
        // Holding the AppInfoUtil class lock makes this lookup wait on any other code that locks
        // the same class.
        synchronized (AppInfoUtil.class) {
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                // A lookup failure is only logged, and the version then appears as null in the log
                // line.
                DccLog.logError("a", "getVersionName Exception");
                versionName = null;
            }
        }
        DccLog.logWarn("e", builder.append(versionName).toString());
        if (initialized) {
            DccLog.logWarn("e", "init, ControlCenterAAR is already initialized, now init again...");
        }
        // Cleared before validation, so an empty id list below leaves the client marked
        // uninitialized.
        initialized = false;

        // An empty id list returns false without touching listener, businessIds or listeners,
        // which keep their values from any earlier call.
        if (bizIdParams.length == 0) {
            DccLog.logError("e", "init, either parameter is invalid, callBack : " + dccCallback + " , businessIds : " + bizIdParams);
            return false;
        }
        listener = dccCallback;

        int i = 0;
        // The caller's array is copied into a new one, so later edits to that array do not reach
        // businessIds.
        businessIds = new String[bizIdParams.length];
        while (i < bizIdParams.length) {
            businessIds[i] = bizIdParams[i];
            // Entries are added or replaced here but never removed. After ids ["a","b"] and then
            // ["b"], "a" still maps to the first callback.
            listeners.put(bizIdParams[i], dccCallback);
            i++;
        }

        initialized = true;
        DccLog.logWarn("e", "init, result : " + initialized);
        return initialized;
    }

    /**
     * acquire ContentProvider
     *
     * @param context the way through which we access providerClient.
     * @return ContentProviderClient.
     */
    public static ContentProviderClient acquireProviderClient(Context context) {
        ContentProviderClient providerClient = null;
        if (context == null) {
            DccLog.logError("e", "initDccProviderClient, context null");
            return null;
        }

        // An unstable client means a crash of the provider's process does not take this process
        // down with it. The method returns null for a null context, for no matching provider, or
        // when acquisition throws. The caller must close a non-null client.
        try {
            providerClient = context.getContentResolver().acquireUnstableContentProviderClient(PROVIDER_URI);
            if (providerClient == null) {
                DccLog.logError("e", "acquireUnstableContentProviderClient, provider require end");
            }
        } catch (IllegalArgumentException e) {
            DccLog.logError("e", "initDccProviderClient, e: " + e);
        } catch (Exception ex) {
            DccLog.logError("e", "initDccProviderClient, ex: " + ex);
        }
        return providerClient;
    }

    /**
     * <br/> Query Running Service
     *
     * @param context   the context
     * @param deviceIds the device ids
     * @return ArrayList arrayList
     */
    @WorkerThread
    public static ArrayList queryRunningServices(@NonNull Context context, ArrayList<String> deviceIds) {
        ArrayList<ServiceInfo> serviceInfos = null;
        if (context == null) {
            DccLog.logError("e", "qryRunningServiceInfo, context null.");
            return null;
        }

        // Start time for the elapsed-time figure in the result log.
        long start = System.currentTimeMillis();
        Bundle extras = new Bundle();
        // Duplicates are removed through a HashSet, so ["d1","d2","d1"] is sent as two ids in no
        // fixed order.
        extras.putStringArrayList("qryDeviceIds", new ArrayList<>(new HashSet<>(deviceIds)));
        extras.putBoolean("needLocalDeviceId", true);

        Bundle bundle = null;
        try {
            // A fresh single-thread pool per call lets the one-second wait below bound how long
            // the caller blocks, whatever the shared executor is doing.
            ExecutorService executorService = Executors.newFixedThreadPool(1);
            QueryRunningServiceTask task = new QueryRunningServiceTask(context, extras);
            DccLog.logWarn("e", "callApkProvider submit: queryRunningServiceInfo");
            Future<Bundle> future = executorService.submit(task);
            try {
                // A timeout, interruption or task exception is only logged and leaves bundle null.
                bundle = future.get(1000, TimeUnit.MILLISECONDS);
                DccLog.logDebug("e", "callApkProvider, result: " + bundle);
            } catch (TimeoutException e) {
                DccLog.logError("e", "callApkProvider, TimeoutException: " + e);
            } catch (Exception e) {
                DccLog.logError("e", "callApkProvider, e: " + e);
            } finally {
                // cancel(true) interrupts the task if it is still running, and shutdown lets the
                // pool's thread end.
                future.cancel(true);
                executorService.shutdown();
            }
        } catch (IllegalArgumentException e) {
            DccLog.logError("e", "callApkProvider, e: " + e);
        }
        if (bundle != null) {
            // Without the class loader, the ServiceInfo parcelables in the bundle could not be
            // unmarshalled.
            bundle.setClassLoader(ControlCenterClient.class.getClassLoader());
            serviceInfos = bundle.getParcelableArrayList("queryResult", ServiceInfo.class);
            DccLog.logInfo("e", "qryRunningSvcInfo result size: " + (serviceInfos != null ? serviceInfos.size() : null)
                    + ", time: " + (System.currentTimeMillis() - start));
        }
        // Returns an empty list instead of null for a timeout, a failure or a missing result. Only
        // a null context gives null.
        if (serviceInfos == null) {
            serviceInfos = new ArrayList<>();
        }
        return serviceInfos;
    }

}
