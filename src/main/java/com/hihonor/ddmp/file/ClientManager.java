/*
 * Keeps connected clients in a map keyed by package name, each value a Pair of the client's info
 * and its death recipient. Unregistering drops the entry, unlinks that recipient from the client's
 * binder, and calls the callback when the map becomes empty.
 */
package com.hihonor.ddmp.file;

import android.os.IBinder;
import android.util.Pair;

import com.hihonor.ddmp.file.entity.ClientInfo;
import com.hihonor.ddmp.file.util.DfsLog;

import java.util.HashMap;

public final class ClientManager {

    public final int state;
    public final ClientManagerCallback listener;
    public final HashMap clients = new HashMap();

    public interface ClientManagerCallback {
        void onAllClientsDisconnected();

        void onClientDied(ClientInfo clientInfo);
    }

    public ClientManager(ClientManagerCallback clientManagerCallback) {
        this.state = 1;
        this.listener = clientManagerCallback;
    }

    public final void unregisterClient(ClientInfo clientInfo) {
        synchronized (this) {
            DfsLog.i("ClientManager", "unregister client: " + clientInfo);
            // An unknown or already removed package name gives null, which skips unlinking but
            // still reaches the empty check.
            Pair pair = (Pair) this.clients.remove(clientInfo.pkgName);
            if (pair != null) {
                ((ClientInfo) pair.first).binder.unlinkToDeath((IBinder.DeathRecipient) pair.second, 0);
            }
            // Re-entering this monitor does not block. The callback fires on every call that
            // leaves the map empty, repeats included.
            synchronized (this) {
                if (this.clients.isEmpty()) {
                    this.listener.onAllClientsDisconnected();
                }
            }
        }
    }
}
