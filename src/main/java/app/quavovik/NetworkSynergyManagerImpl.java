/*
 * A single shared instance, built lazily, answers version and service requests only from callers
 * that pass isCallerAllowed. getService also records in isClient which side was last handed out,
 * and the attached SessionOpenListener reads that flag to route every session event.
 */
package app.quavovik;

import android.os.IBinder;
import android.util.Log;

import com.hihonor.networksynergy.INetworkSynergyManager;

/**
 * The binder NetworkSynergyService hands out: it gives the caller the sharing side (server) or
 * the borrowing side (client), and remembers which one this process plays, so that sessions and
 * their commands go to that side.
 */
public final class NetworkSynergyManagerImpl extends INetworkSynergyManager.Stub {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    public static volatile NetworkSynergyManagerImpl instance;

    /**
     * False until a getService call succeeds. After that it holds whichever side was requested
     * most recently.
     */
    public boolean isClient;

    /**
     * Built with this instance as its owner, so its callbacks read isClient from here.
     */
    public final SessionOpenListener session = new SessionOpenListener(this);

    public static NetworkSynergyManagerImpl getInstance() {
        if (instance == null) {
            synchronized (NetworkSynergyManagerImpl.class) {
                if (instance == null) {
                    instance = new NetworkSynergyManagerImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public int getVersion() {
        // A caller failing the check gets -1 here instead of the version.
        if (!NetworkSynergyUtils.isCallerAllowed()) {
            Log.e("NetworkSynergyManager", "checkSignatures fail");
            return -1;
        }
        Log.i("NetworkSynergyManager", "getVersion: 6");
        return 6;
    }

    @Override
    public IBinder getService(String name) {
        IBinder result = null;
        if (!NetworkSynergyUtils.isCallerAllowed()) {
            Log.e("NetworkSynergyManager", "checkSignatures fail");
        } else if ("INetworkSynergyServer".equals(name)) {
            // isClient changes only when the requested side's instance exists. An unknown name or
            // a null instance leaves it unchanged and returns null.
            if (SynergyServer.getInstance() != null) {
                Log.i("NetworkSynergyManager", "NetworkSynergyServer");
                isClient = false;
                result = SynergyServer.getInstance();
            }
        } else if ("INetworkSynergyClient".equals(name) && NetworkSynergyClient.getInstance() != null) {
            Log.i("NetworkSynergyManager", "NetworkSynergyClient");
            isClient = true;
            result = NetworkSynergyClient.getInstance();
        }
        return result;
    }
}
