/*
 * Wraps the distributed gateway service for internet sharing and borrowing over a P2P interface.
 * Each call first runs ensureService, which looks the service up again when none is held or its
 * binder has died. Each call then checks its interface name and maps the outcome onto the result
 * codes. Sharing requests use device type 2, while borrowing requests use device type 1 with
 * option 1 to enable and 2 to disable. State callbacks are wrapped once per BorrowingCallback and
 * kept in a concurrent map, so the same wrapper can later be unregistered.
 */
package app.quavovik;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.os.ServiceManagerEx;
import com.hihonor.distributedgw.IDistributedGatewayService;
import com.hihonor.distributedgw.IGatewayStateCallback;
import com.hihonor.distributedgw.InternetSharingRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The distributed gateway as the sharing and the borrowing side use it. Results: 1 bad interface
 * name, 2 no gateway service, 3 RemoteException, 4 the gateway said no, 5 done (or: yes).
 * The gateway's service name is not in the repo; "distributed_gateway" is chosen here.
 */
public final class BorrowManager {
    private static final String TAG = "DistributedGatewayManager";

    public IDistributedGatewayService gatewayService;

    /**
     * Maps each caller's callback to the gateway wrapper made for it, so unregistering passes the
     * very object the gateway received.
     */
    private final Map<BorrowingCallback, IGatewayStateCallback> callbacks = new ConcurrentHashMap<>();

    public final void ensureService() {
        // A dead binder is replaced as well as a missing one. The lookup may still give null,
        // which each caller checks.
        if (gatewayService == null || !gatewayService.asBinder().isBinderAlive()) {
            gatewayService = IDistributedGatewayService.Stub.asInterface(ServiceManagerEx.getService("distributed_gateway"));
        }
    }

    public static boolean isValidIfaceName(String name) {
        // Null and empty names both fail, giving result 1 before the service is touched.
        return !TextUtils.isEmpty(name);
    }

    /** The interface carrying this device's internet, "" when none or unknown. */
    public final String getActivityIface() {
        ensureService();
        if (gatewayService == null) {
            Log.e(TAG, "getActivityIface: service is null.");
            return "";
        }
        try {
            String name = gatewayService.getActiveExitIfaceName();
            // A null name from the service becomes "", so callers never get null.
            return name == null ? "" : name;
        } catch (RemoteException e) {
            Log.e(TAG, "getActivityIface: RemoteException.");
            return "";
        }
    }

    /** The interface that carries the internet after the wait for a network, "" when none does. */
    public final String waitNetworkEnable() {
        // Returns whatever getActivityIface reports at the moment of the call.
        return getActivityIface();
    }

    public final int getSharingState(String p2pName) {
        if (!isValidIfaceName(p2pName)) {
            return 1;
        }
        ensureService();
        if (gatewayService == null) {
            return 2;
        }
        try {
            // True maps to 5 and false to 4, so an interface that is sharing returns 5.
            return gatewayService.isInternetSharing(p2pName) ? 5 : 4;
        } catch (RemoteException e) {
            return 3;
        }
    }

    public final int enableSharing(String p2pName) {
        if (!isValidIfaceName(p2pName)) {
            return 1;
        }
        ensureService();
        if (gatewayService == null) {
            Log.e(TAG, "enable sharing failed: service is null.");
            return 2;
        }
        // For sharing, only the entry interface is set, with device type 2 and option 1; the exit
        // interface and the IP stay null.
        InternetSharingRequest request = new InternetSharingRequest.Builder().setEntryIfaceName(p2pName)
                .setExitIfaceName(null).setRequestIp(null).setDeviceType(2).setOption(1).build();
        try {
            return gatewayService.enableInternetSharing(request) ? 5 : 4;
        } catch (RemoteException e) {
            Log.e(TAG, "enable sharing: RemoteException.");
            return 3;
        }
    }

    public final int getBorrowState(PeerEndpoint endpoint) {
        // The endpoint is checked before its name is read, so a null endpoint gives 1 rather than
        // a NullPointerException.
        if (endpoint == null || !isValidIfaceName(endpoint.localP2pName)) {
            return 1;
        }
        ensureService();
        if (gatewayService == null) {
            return 2;
        }
        try {
            return gatewayService.isInternetBorrowing(endpoint.localP2pName, endpoint.peerIp) ? 5 : 4;
        } catch (RemoteException e) {
            return 3;
        }
    }

    public final int enableBorrow(PeerEndpoint endpoint) {
        return setBorrowing(endpoint, true);
    }

    public final int disableBorrow(PeerEndpoint endpoint) {
        return setBorrowing(endpoint, false);
    }

    /** Gives up the borrowing on the endpoint while the link is being rebuilt. */
    public final void release(PeerEndpoint endpoint) {
        // Disables only when the gateway reports active borrowing (5). Results 1 to 4 skip the
        // disable, and the disable's own result is ignored.
        if (getBorrowState(endpoint) == 5) {
            disableBorrow(endpoint);
        }
    }

    private int setBorrowing(PeerEndpoint endpoint, boolean enable) {
        if (endpoint == null || !isValidIfaceName(endpoint.localP2pName)) {
            return 1;
        }
        ensureService();
        if (gatewayService == null) {
            Log.e(TAG, "borrowing failed: service is null.");
            return 2;
        }
        // For borrowing, the request uses device type 1 and the peer's IP as the requested IP. The
        // option is 1 to enable and 2 to disable, matching the gateway method called below.
        InternetSharingRequest request = new InternetSharingRequest.Builder().setEntryIfaceName(endpoint.localP2pName)
                .setExitIfaceName(null).setRequestIp(endpoint.peerIp).setDeviceType(1).setOption(enable ? 1 : 2).build();
        try {
            boolean done = enable ? gatewayService.enableInternetBorrowing(request)
                    : gatewayService.disableInternetBorrowing(request);
            return done ? 5 : 4;
        } catch (RemoteException e) {
            Log.e(TAG, "borrowing: RemoteException.");
            return 3;
        }
    }

    public final void registerStateCallback(BorrowingCallback callback) {
        ensureService();
        if (gatewayService == null) {
            Log.e(TAG, "registerStateCallback: service is null.");
            return;
        }
        // computeIfAbsent reuses an existing wrapper, so a repeated registration hands the gateway
        // the same object. The entry stays even when the remote call fails.
        IGatewayStateCallback gatewayCallback = callbacks.computeIfAbsent(callback, cb -> new IGatewayStateCallback() {
            @Override
            public void onSharingStateChanged(String entryIfaceName, String exitIfaceName, int state) {
                cb.onSharingStateChanged(new BorrowEvent(entryIfaceName, exitIfaceName), state);
            }

            @Override
            public void onBorrowingStateChanged(String entryIfaceName, String requestIp, int state) {
                // Only the state is passed on; the entry interface and the requested IP are
                // dropped.
                cb.onBorrowingStateChanged(state);
            }
        });
        try {
            gatewayService.registerStateCallback(gatewayCallback);
        } catch (RemoteException e) {
            Log.e(TAG, "registerStateCallback: RemoteException.");
        }
    }

    public final void unregisterStateCallback(BorrowingCallback callback) {
        // The entry is removed before the service check, so it is forgotten even when the gateway
        // is unreachable. An unknown callback returns without any remote call.
        IGatewayStateCallback gatewayCallback = callbacks.remove(callback);
        ensureService();
        if (gatewayService == null || gatewayCallback == null) {
            return;
        }
        try {
            gatewayService.unregisterStateCallback(gatewayCallback);
        } catch (RemoteException e) {
            Log.e(TAG, "unregisterStateCallback: RemoteException.");
        }
    }
}
