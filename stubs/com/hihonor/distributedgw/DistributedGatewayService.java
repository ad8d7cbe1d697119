/*
 * Stand-in for the distributed gateway system service (the platform service behind
 * IDistributedGatewayService, which this repo does not hold). It keeps the sharing and borrowing
 * that the requests turned on, answers the state queries from them, and calls the registered
 * callbacks the way the service does: a borrowing change shortly after the request, on its own
 * thread; a sharing change when the device's exit interface changes. Like the platform, it
 * refuses sharing and borrowing while the user restriction "no_config_tethering" is set.
 */
package com.hihonor.distributedgw;

import android.content.Context;
import android.os.UserManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DistributedGatewayService extends IDistributedGatewayService.Stub {
    /** The name the service is registered under with the service manager. */
    public static final String SERVICE_NAME = "distributed_gateway";

    private final Context context;
    private final Map<String, String> sharing = new ConcurrentHashMap<>();
    private final Set<String> borrowing = ConcurrentHashMap.newKeySet();
    private final List<IGatewayStateCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Timer callbackThread = new Timer("DistributedGateway", true);
    private volatile String exitIface;
    private volatile boolean invalidNetSuccess;

    public DistributedGatewayService(Context context, String exitIface) {
        this.context = context;
        this.exitIface = exitIface;
    }

    private boolean refused() {
        UserManager userManager = context.getSystemService(UserManager.class);
        return userManager != null && userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_TETHERING);
    }

    @Override
    public boolean enableInternetSharing(InternetSharingRequest request) {
        String entry = request.getEntryIfaceName();
        String exit = TextUtils.isEmpty(request.getExitIfaceName()) ? exitIface : request.getExitIfaceName();
        if (TextUtils.isEmpty(entry) || refused() || (TextUtils.isEmpty(exit) && !invalidNetSuccess)) {
            return false;
        }
        sharing.put(entry, exit == null ? "" : exit);
        return true;
    }

    @Override
    public boolean disableInternetSharing(InternetSharingRequest request) {
        return sharing.remove(request.getEntryIfaceName()) != null;
    }

    @Override
    public boolean isInternetSharing(String entryIfaceName) {
        return entryIfaceName != null && sharing.containsKey(entryIfaceName);
    }

    @Override
    public boolean enableInternetBorrowing(InternetSharingRequest request) {
        String entry = request.getEntryIfaceName();
        String ip = request.getRequestIp();
        if (TextUtils.isEmpty(entry) || TextUtils.isEmpty(ip) || refused()) {
            return false;
        }
        if (borrowing.add(entry + "#" + ip)) {
            notifyBorrowing(entry, ip, 1);
        }
        return true;
    }

    @Override
    public boolean disableInternetBorrowing(InternetSharingRequest request) {
        String entry = request.getEntryIfaceName();
        String ip = request.getRequestIp();
        if (!borrowing.remove(entry + "#" + ip)) {
            return false;
        }
        notifyBorrowing(entry, ip, 0);
        return true;
    }

    @Override
    public boolean isInternetBorrowing(String entryIfaceName, String requestIp) {
        return borrowing.contains(entryIfaceName + "#" + requestIp);
    }

    @Override
    public String getActiveExitIfaceName() {
        return exitIface == null ? "" : exitIface;
    }

    @Override
    public void setInvalidNetSuccessFlag(boolean success) {
        invalidNetSuccess = success;
    }

    @Override
    public void registerStateCallback(IGatewayStateCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void unregisterStateCallback(IGatewayStateCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * The device's internet moved to another interface ("" = none): every shared entry interface
     * follows it (state 1), or loses sharing when there is none (state 0).
     */
    public void setExitIface(String name) {
        exitIface = name;
        for (Map.Entry<String, String> entry : sharing.entrySet()) {
            String p2p = entry.getKey();
            if (TextUtils.isEmpty(name)) {
                sharing.remove(p2p);
            } else {
                entry.setValue(name);
            }
            for (IGatewayStateCallback callback : callbacks) {
                callback.onSharingStateChanged(p2p, name, TextUtils.isEmpty(name) ? 0 : 1);
            }
        }
    }

    private void notifyBorrowing(String entry, String ip, int state) {
        callbackThread.schedule(new TimerTask() {
            @Override
            public void run() {
                for (IGatewayStateCallback callback : callbacks) {
                    callback.onBorrowingStateChanged(entry, ip, state);
                }
            }
        }, 100L);
    }
}
