/*
 * Holds the binder to a remote data service and reacts to Android's bind callbacks through the
 * ServiceConnection kept in connection. On connect, the binder is stored and handed to the
 * registered listener. On an unexpected disconnect, the binder is cleared. When a listener is set,
 * the client it refers to also clears its watcher session, runs a task under its write lock and,
 * if the client's executor is still running, posts a notification for its connected listener. Both
 * callbacks hold lock, so binder and listener are always read and written under the same monitor.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.hihonor.devicemanager.DeviceManagerClient;
import com.hihonor.devicemanager.DeviceManagerClient.ConnectedListener;
import com.hihonor.devicemanager.ServiceConnectedCallback;
import galvodor.DMLog;
import app.devices.watch.DeviceWatcher2;

public final class DataServiceConnector {
    public final String serviceName;
    public final Context context;
    public final int protocolVersion;
    public final String countryCode;
    /**
     * Monitor that guards binder and listener; both connection callbacks synchronize on it.
     */
    public final Object lock = new Object();
    public final ServiceConnection connection = new ServiceConnection() {

        @Override // android.content.ServiceConnection
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DMLog.info("RmtSvcConn", "service connected");
            synchronized (DataServiceConnector.this.lock) {
                DataServiceConnector.this.binder = iBinder;
                // A null listener only leaves the binder stored; nothing else is notified on
                // connect.
                if (DataServiceConnector.this.listener != null) {
                    ((ServiceConnectedCallback) DataServiceConnector.this.listener).onEstablished(iBinder);
                }
            }
        }

        @Override // android.content.ServiceConnection
        public final void onServiceDisconnected(ComponentName componentName) {
            synchronized (DataServiceConnector.this.lock) {
                // Cleanup runs only when a binder was stored, so a disconnect with no earlier
                // connect, or a repeated one, does nothing and logs nothing.
                if (DataServiceConnector.this.binder != null) {
                    DataServiceConnector.this.binder = null;
                    if (DataServiceConnector.this.listener != null) {
                        // The listener must be a ServiceConnectedCallback; any other
                        // ConnectionListener implementation fails this cast with
                        // ClassCastException, as it would on connect.
                        ServiceConnectedCallback callback = (ServiceConnectedCallback) DataServiceConnector.this.listener;
                        DeviceManagerClient client = callback.manager;
                        // Drop the watcher's reference to the lost remote service
                        DeviceWatcher2 watcher = client.watcherManager;
                        // The watcher's session is cleared under its own stateLock, nested inside
                        // this connector's lock.
                        synchronized (watcher.stateLock) {
                            watcher.session = null;
                        }
                        client.runWithWriteLock(new androidx.appcompat.widget.a_2(9, callback));
                        ConnectedListener connectedListener = callback.connectedListener;
                        // The isShutdown check keeps execute from being called on an executor that
                        // has already stopped accepting tasks.
                        if (connectedListener != null && !client.executor.isShutdown()) {
                            client.executor.execute(new androidx.core.widget.b_2(11, connectedListener));
                        }
                    }
                    DMLog.error("RmtSvcConn", "Connection to data service is disconnected unexpectedly.");
                }
            }
        }
    };
    public ConnectionListener listener;
    /**
     * Null until the first connect and again after a disconnect.
     */
    public IBinder binder = null;

    public DataServiceConnector(Context context, String serviceName) {
        this.context = context;
        this.serviceName = serviceName;
        // The protocol version and country code are fixed here rather than taken from the
        // arguments.
        this.protocolVersion = 1;
        this.countryCode = "CN";
    }

    public interface ConnectionListener {
        void onEstablished(IBinder binder);
    }
}
