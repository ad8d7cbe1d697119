/*
 * Deferred connect step for a device-manager client. It turns the delivered binder into an
 * IDeviceManager and hands the bind callback and the client's executor to the client's
 * DeviceWatcher2. It then starts that watcher against the service and asks for the service version
 * if the client still holds 0. The three constructor objects are cast only when run, so a wrong
 * type fails then with ClassCastException. listener and executorService are set inside the
 * watcher's own stateLock and executorLock monitors.
 */
package androidx.room;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.hihonor.devicemanager.DeviceException;
import com.hihonor.devicemanager.DeviceManagerClient;
import com.hihonor.devicemanager.ServiceConnectedCallback;
import com.hihonor.devicemanager.ServiceQueryTask;
import com.hihonor.devicemanager.device.DeviceWatchRequest;
import com.hihonor.devicemanager.device.IDeviceManager;
import com.hihonor.devicemanager.notification.OnlineStatusChangeInfo;

import app.devices.watch.DeviceWatcher2;
import galvodor.DMLog;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * The kind picks the call and how first, second and third are cast. Every kind runs the service-bind sequence
 * (kind 2 is the one constructed).
 */
public final class c_2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public c_2(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                {
                    // binds the remote device manager and starts the device watcher on it
                    ServiceConnectedCallback localServiceCallback = (ServiceConnectedCallback) this.first;
                    IBinder workerBinder = (IBinder) second;
                    DeviceManagerClient.BindCallback bindCallback = (DeviceManagerClient.BindCallback) this.third;
                    DeviceManagerClient connectedClient = localServiceCallback.manager;
                    int transactionCode = IDeviceManager.Stub.transactionCode;
                    IDeviceManager asInterface;
                    // A null binder leaves the client's service null, so the start block below
                    // logs and skips the watcher setup.
                    if (workerBinder == null) {
                        asInterface = null;
                    } else {
                        // queryLocalInterface returns the in-process implementation when the
                        // service lives in this process; otherwise the binder is wrapped in a
                        // Proxy that forwards calls across the process boundary.
                        IInterface localInterface = workerBinder.queryLocalInterface(
                                "com.hihonor.devicemanager.device.IDeviceManager");
                        asInterface = localInterface instanceof IDeviceManager
                                ? (IDeviceManager) localInterface
                                : new IDeviceManager.Stub.Proxy(workerBinder);
                    }
                    connectedClient.service = asInterface;
                    DeviceWatcher2 callbackWatcher = localServiceCallback.manager.watcherManager;
                    synchronized (callbackWatcher.stateLock) {
                        callbackWatcher.listener = bindCallback;
                    }
                    DeviceManagerClient executorClient = localServiceCallback.manager;
                    DeviceWatcher2 executorWatcher = executorClient.watcherManager;
                    ExecutorService executor = executorClient.executor;
                    // The watcher gets the client's executor here because the readiness path below
                    // submits work to watcher.executorService.
                    synchronized (executorWatcher.executorLock) {
                        executorWatcher.executorService = executor;
                    }
                    DeviceManagerClient serviceClient = localServiceCallback.manager;
                    DeviceWatcher2 watcher = serviceClient.watcherManager;
                    IDeviceManager remote = serviceClient.service;
                    start: {
                        if (remote == null) {
                            DMLog.warn("Watcher", "start: remote null");
                        } else {
                            // The handler thread is created and started only once per watcher;
                            // later runs reuse it and its Handler.
                            if (watcher.handlerThread == null) {
                                (watcher.handlerThread = new HandlerThread("DeviceProfileChangeHandler")).start();
                                watcher.handler = new Handler(watcher.handlerThread.getLooper());
                            }
                            // Readiness probe: the bundle key is preset to false and read back
                            // after getSimpleData, so usable is true only when the service sets
                            // it; a RemoteException also leaves it false.
                            boolean usable = false;
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("checkServiceUsableKey", false);
                                remote.getSimpleData(bundle);
                                usable = bundle.getBoolean("checkServiceUsableKey");
                            } catch (RemoteException e) {
                                DMLog.warn("Watcher", "checkSerUsable catch a remote exception");
                            }
                            // An unready service does not stop setup; only the queued task is
                            // skipped, and the session and watcher registration still happen.
                            if (usable) {
                                DMLog.info("Watcher", "service has been ready");
                                synchronized (watcher.executorLock) {
                                    ExecutorService currentExecutor = watcher.executorService;
                                    // A missing or shut-down executor breaks out of the whole
                                    // start block, skipping the session, the observer map and
                                    // addWatcher, though the version query below still runs;
                                    // leaving the synchronized block this way releases
                                    // executorLock.
                                    if (currentExecutor == null || currentExecutor.isShutdown()) {
                                        DMLog.error("Watcher", "executorSvc is null or shutdown, return.");
                                        break start;
                                    }
                                    // The queued task is built with kind 12 and the watcher, and
                                    // runs on the executor rather than on this thread.
                                    watcher.executorService.execute(new androidx.core.widget.b_2(12, watcher));
                                }
                            }
                            watcher.session = remote;
                            // Each of the three match types is keyed to its own observer
                            // collection; a repeated run overwrites the same three keys rather
                            // than adding entries.
                            HashMap watchersByMatchType = watcher.matchTypeObservers;
                            watchersByMatchType.put(OnlineStatusChangeInfo.NotificationMatchType.MATCH_ALL, watcher.allDeviceObservers);
                            watchersByMatchType.put(OnlineStatusChangeInfo.NotificationMatchType.MATCH_CLOUD, watcher.cloudDeviceObservers);
                            watchersByMatchType.put(OnlineStatusChangeInfo.NotificationMatchType.MATCH_NEARBY, watcher.nearbyDeviceObservers);
                            try {
                                // Registration passes the watcher's node id, dispatcher and watch
                                // type; a RemoteException is logged and leaves the session set
                                // without a registered watcher.
                                remote.addWatcher(new DeviceWatchRequest(watcher.nodeId, watcher.dispatcher,
                                        watcher.watchType));
                            } catch (RemoteException e) {
                                DMLog.error("Watcher", "Failed to add watcher to remote");
                            }
                        }
                    }
                    // Runs whether or not the watcher started. Task 1 is run under the client's
                    // read lock only while serviceVersion is still 0; its result is unboxed and
                    // dropped, and a DeviceException only logs its error code.
                    try {
                        DeviceManagerClient versionClient = localServiceCallback.manager;
                        if (versionClient.serviceVersion == 0) {
                            ((Integer) versionClient.callWithReadLock(new ServiceQueryTask(1, versionClient))).intValue();
                        }
                    } catch (DeviceException e) {
                        DMLog.error("DevMgr", "exchangeVersion failed: " + e.errorCode);
                    }
                    return;
                }
        }
    }
}
