/*
 * Handles the death of a client's binder: when the system reports it, the manager's listener is
 * told the client died, and then the client is unregistered, which unlinks this recipient.
 */
package com.hihonor.ddmp.file;

import android.os.IBinder;

import com.hihonor.ddmp.file.entity.ClientInfo;

public final class ClientDeathRecipient implements IBinder.DeathRecipient {

    public final ClientManager clientManager;
    public final ClientInfo clientInfo;

    public ClientDeathRecipient(ClientManager clientManager, ClientInfo clientInfo) {
        this.clientManager = clientManager;
        this.clientInfo = clientInfo;
    }

    @Override // android.os.IBinder.DeathRecipient
    public final void binderDied() {
        ClientManager clientManager = this.clientManager;
        ClientManager.ClientManagerCallback clientManagerCallback = clientManager.listener;
        ClientInfo clientInfo = this.clientInfo;
        // The listener is notified before removal, so it still sees the client registered.
        clientManagerCallback.onClientDied(clientInfo);
        clientManager.unregisterClient(clientInfo);
    }
}
