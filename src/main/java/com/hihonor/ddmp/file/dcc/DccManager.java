/*
 * A singleton that registers the file service with a control-center client under one business id,
 * and shows a toast listing conflicting services for a peer device. init stores the context, calls
 * initialize with a callback, and creates a main-looper handler; deInit undoes the registration.
 * checkConflictServiceInfo queries running services for one node and keeps those with connect type
 * 0. It then picks a device name and that device's business names and posts the formatted text
 * through the handler. Toasts depend on init, since the context and handler both come from it.
 */
package com.hihonor.ddmp.file.dcc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.hihonor.controlcenter_aar.NorteNexService;
import com.hihonor.controlcenter_aar.bean.ServiceInfo;
import com.hihonor.ddmp.communication.Communicator;
import com.hihonor.ddmp.file.R;
import com.hihonor.ddmp.file.util.DfsLog;

import nortenex.client.ControlCenterClient;
import nortenex.client.DisconnectListener;
import datasync.CallBusinessCmd;
import dcc.log.DccLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DccManager {
    /**
     * The only business id passed to initialize.
     */
    private static final String BID_DCC_DFS = "DccDFS";
    private static final String TAG = "DccManager";
    /**
     * Created lazily under lock in getInstance.
     */
    private static DccManager instance;
    private static final Object lock = new Object();
    private Context mContext;
    private Handler mDccHandler;
    private boolean isDccManagerInit = false;

    /**
     * Callback passed to initialize. checkBeforeOperation always returns true, connect and
     * disConnect always return false, and operate only logs and returns true.
     */
    public static class DccCallback implements DisconnectListener {
        @Override // nortenex.client.DisconnectListener
        public boolean checkBeforeOperation(CallBusinessCmd callBusinessCmd) {
            return true;
        }

        public boolean connect(CallBusinessCmd callBusinessCmd) {
            return false;
        }

        @Override // nortenex.client.DisconnectListener
        public boolean disConnect(CallBusinessCmd callBusinessCmd) {
            return false;
        }

        public boolean operate(CallBusinessCmd callBusinessCmd) {
            DccLog.logDebug("Example code", "unknown operation");
            return true;
        }
    }

    private DccManager() {
    }

    /**
     * Static bridge that lets the posted Runnable reach the private displayToast.
     */
    public static void showToastFromHandler(DccManager dccManager, String str) {
        dccManager.displayToast(str);
    }

    /**
     * Returns true at the first service whose udid equals str. str must be non-null, since equals
     * is called on it.
     */
    private boolean checkDevInConflictList(String str, List<ServiceInfo> list) {
        for (ServiceInfo serviceInfo : list) {
            if (str.equals(serviceInfo.udid)) {
                DfsLog.i(TAG, "checkDevInConflictList: true");
                return true;
            }
        }
        DfsLog.i(TAG, "checkDevInConflictList: false");
        return false;
    }

    private String combineConflictToast(String str, List<String> list) {
        if (!TextUtils.isEmpty(str) && list != null && !list.isEmpty()) {
            int size = list.size();
            // Chooses the resource by count. One name uses service_conflict_one. Two use
            // service_conflict_two. Three or more use service_conflict_more with only the first
            // two names, so [A, B, C] shows only A and B.
            return size != 1 ? size != 2 ? ToastUtil.combineToast3Params(this.mContext, R.string.service_conflict_more, str, list.get(0), list.get(1)) : ToastUtil.combineToast3Params(this.mContext, R.string.service_conflict_two, str, list.get(0), list.get(1)) : ToastUtil.combineToast2Params(this.mContext, R.string.service_conflict_one, str, list.get(0));
        }
        // A null or empty device name or list gives an empty string, which showToast then drops.
        DfsLog.w(TAG, "combineConflictToast, params invalid");
        return "";
    }

    /**
     * Keeps duplicates and input order. The result is empty when no udid matches.
     */
    private List<String> getConflictBusinessNameList(String str, List<ServiceInfo> list) {
        ArrayList arrayList = new ArrayList();
        for (ServiceInfo serviceInfo : list) {
            if (str.equals(serviceInfo.udid)) {
                arrayList.add(serviceInfo.businessName);
            }
        }
        DfsLog.i(TAG, "getConflictBusinessNameList: " + Arrays.toString(arrayList.toArray()));
        return arrayList;
    }

    public static DccManager getInstance() {
        DccManager dccManager;
        // Locking on the static object makes concurrent first calls share one instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new DccManager();
            }
            dccManager = instance;
        }
        return dccManager;
    }

    private void displayToast(String str) {
        DfsLog.i(TAG, "showToast, contentText: " + str);
        // Toast.makeText needs a thread with a Looper, which the main-looper post from showToast
        // provides.
        Toast.makeText(this.mContext, str, Toast.LENGTH_SHORT).show();
    }

    private void showToast(final String str) {
        // Before init the handler is null, so the toast is logged as an error and skipped. Empty
        // text is skipped without logging.
        if (this.mDccHandler == null) {
            DfsLog.e(TAG, "showToast: mDccHandler is null!");
        } else if (TextUtils.isEmpty(str)) {
        } else {
            this.mDccHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    DccManager.showToastFromHandler(DccManager.this, str);
                }
            });
        }
    }

    public void checkConflictServiceInfo(String str) {
        String logMessage;
        ArrayList arrayList = new ArrayList();
        // The node id is mapped through GetUdidByNodeId, and the one-element list limits the query
        // to that id.
        arrayList.add(Communicator.GetUdidByNodeId(str));
        List<ServiceInfo> queryRunningServices = ControlCenterClient.queryRunningServices(this.mContext, arrayList);
        if (queryRunningServices == null || queryRunningServices.isEmpty()) {
            logMessage = "checkConflictServiceInfo: no running service";
        } else {
            ArrayList<ServiceInfo> arrayList2 = new ArrayList<>();
            for (ServiceInfo serviceInfo : queryRunningServices) {
                String str2 = serviceInfo.businessName;
                String str3 = serviceInfo.deviceName;
                int i = serviceInfo.connectType;
                StringBuilder sb = new StringBuilder();
                sb.append("BusinessName: ");
                sb.append(str2);
                sb.append(", DeviceName: ");
                sb.append(str3);
                sb.append(", ConnectType: ");
                sb.append(i);
                DfsLog.i(TAG, sb.toString());
                // Only services with connectType 0 are treated as conflicts; the rest are only
                // logged.
                if (i == 0) {
                    arrayList2.add(serviceInfo);
                }
            }
            if (arrayList2.isEmpty()) {
                logMessage = "checkConflictServiceInfo: no conflict service";
            } else {
                String conflictDevName;
                List<String> conflictBusinessNameList;
                // If the local udid is among the conflicts, the toast names the local_device
                // string with the local business names. Otherwise it uses the first conflict's
                // deviceName with the names sharing that entry's udid. Example: conflicts on udids
                // X, X, Y give X's device name and both X business names.
                if (checkDevInConflictList(Communicator.GetLocalUdid(), arrayList2)) {
                    conflictDevName = this.mContext.getResources().getString(R.string.local_device);
                    conflictBusinessNameList = getConflictBusinessNameList(Communicator.GetLocalUdid(), arrayList2);
                } else {
                    conflictDevName = arrayList2.get(0).deviceName;
                    conflictBusinessNameList = getConflictBusinessNameList(arrayList2.get(0).udid, arrayList2);
                }
                showToast(combineConflictToast(conflictDevName, conflictBusinessNameList));
                logMessage = "checkConflictServiceInfo, conflictDevName: " + conflictDevName + ", conflictBusinessName: " + Arrays.toString(conflictBusinessNameList.toArray());
            }
        }
        DfsLog.i(TAG, logMessage);
    }

    /**
     * Clears the client's registrations and stops NorteNexService while holding the client class
     * lock. The init flag below is reset even if the client was never initialized or the context
     * is null, so init can run again afterwards.
     */
    public void deInit() {
        Context context = this.mContext;
        Uri uri = ControlCenterClient.PROVIDER_URI;
        synchronized (ControlCenterClient.class) {
            // Not-initialized is checked before a null context, and neither error path changes the
            // client's state.
            if (!ControlCenterClient.initialized) {
                DccLog.logError("e", "unInit, AAR not initialized!");
            } else if (context == null) {
                DccLog.logError("e", "unInit, Context is null");
            } else {
                // Both the listener list and the single listener field are cleared before the
                // service is stopped.
                ControlCenterClient.listeners.clear();
                ControlCenterClient.listener = null;
                context.stopService(new Intent(context, NorteNexService.class));
                // With the flag cleared, a later initialize can run again, and the debug log
                // prints true.
                ControlCenterClient.initialized = false;
                DccLog.logDebug("e", "unInit, result : " + !ControlCenterClient.initialized);
            }
        }
        this.isDccManagerInit = false;
        DfsLog.i(TAG, "deInit DccManager");
    }

    public void init(Context context) {
        // Repeated calls return early, so a different context passed later is ignored until deInit
        // resets the flag.
        if (this.isDccManagerInit) {
            DfsLog.w(TAG, "DccManager has init");
            return;
        }
        // Stored before initialize, so the toast and deInit use this same context.
        this.mContext = context;
        DccCallback callback = new DccCallback();
        Uri uri = ControlCenterClient.PROVIDER_URI;
        Class<ControlCenterClient> clientClass = ControlCenterClient.class;
        synchronized (clientClass) {
            // BID_DCC_DFS is a non-empty constant, so initialize is always reached.
            if (TextUtils.isEmpty(BID_DCC_DFS)) {
                DccLog.logError("e", "init, businessId is empty");
            } else {
                String[] businessIds = {BID_DCC_DFS};
                // Re-entering the same class monitor is allowed, so this inner lock does not
                // block.
                synchronized (clientClass) {
                    ControlCenterClient.initialize(context, businessIds, callback);
                }
            }
        }
        // The handler is created after initialize, so showToast calls made before this point are
        // dropped.
        this.mDccHandler = new Handler(Looper.getMainLooper());
        this.isDccManagerInit = true;
        DfsLog.i(TAG, "init DccManager");
    }
}
