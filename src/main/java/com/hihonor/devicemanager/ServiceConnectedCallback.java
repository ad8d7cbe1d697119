/*
 * Receives the bound service's binder from the connector and finishes connecting the client. A
 * task built from this callback, the binder and the bind callback runs under the client's write
 * lock, so read-locked tasks cannot overlap it. After that, the optional connected listener is
 * notified on the executor that connect created.
 */
package com.hihonor.devicemanager;

import android.os.IBinder;

import app.connection.DataServiceConnector;
import dcc.sync.FileSyncUtil;
import galvodor.DMLog;

import java.util.concurrent.Executor;

/**
 * ServiceConnectedCallback
 */
public final class ServiceConnectedCallback implements DataServiceConnector.ConnectionListener {
    public final DeviceManagerClient manager;
    public final DeviceManagerClient.BindCallback bindCallback;
    public final DeviceManagerClient.ConnectedListener connectedListener;

    public ServiceConnectedCallback(DeviceManagerClient manager, DeviceManagerClient.BindCallback nodeIdRetriever,
            DeviceManagerClient.ConnectedListener connectedListener) {
        this.manager = manager;
        this.bindCallback = nodeIdRetriever;
        this.connectedListener = connectedListener;
    }

    @Override
    public final void onEstablished(IBinder iBinder) {
        DMLog.info("DevMgr", "clientId is: " + FileSyncUtil.maskLong(manager.clientId));
        // A null binder is logged and dropped, and neither the write-locked step nor the listener
        // notification runs.
        if (iBinder == null) {
            DMLog.error("DevMgr", "binder is null in onEstablished");
            return;
        }
        manager.runWithWriteLock(new androidx.room.c_2(this, iBinder, bindCallback, 2));
        // The notification is skipped when no listener was given or when the executor has been
        // shut down.
        if (connectedListener != null && !manager.executor.isShutdown()) {
            Executor executor = manager.executor;
            executor.execute(new androidx.appcompat.widget.a_2(10, connectedListener));
        }
    }
}
