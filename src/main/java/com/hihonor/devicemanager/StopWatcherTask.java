/*
 * Tears down the client's watcher. It clears the watcher callback, empties each observer and
 * listener collection, stops the handler thread, asks the service to drop the watcher, and finally
 * clears the OTA updaters map. The service is read once at the start, so the unwatch goes to that
 * instance even if release nulls the field afterwards.
 */
package com.hihonor.devicemanager;

import android.os.HandlerThread;
import android.os.RemoteException;

import com.hihonor.devicemanager.device.DeviceUnwatchRequest;

import galvodor.DMLog;
import app.devices.watch.DeviceWatcher2;
import com.hihonor.devicemanager.device.IDeviceManager;
import tracing2.TraceIdHolder;

import java.util.Map;

public final class StopWatcherTask implements DeviceManagerClient.ThrowingRunnable {
    public final DeviceManagerClient manager;

    public StopWatcherTask(DeviceManagerClient manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        DeviceWatcher2 watcherManager = manager.watcherManager;
        // The callback is cleared under stateLock, while the observer sets below are cleared
        // without that lock.
        synchronized (watcherManager.stateLock) {
            watcherManager.listener = null;
        }

        // clear observers
        IDeviceManager service = manager.service;
        // Listeners added through registerObserver live in allDeviceObservers, so they are dropped
        // here as well.
        watcherManager.allDeviceObservers.clear();
        watcherManager.cloudDeviceObservers.clear();
        watcherManager.nearbyDeviceObservers.clear();
        watcherManager.deviceListObservers.clear();
        watcherManager.detailWatchers.clear();
        watcherManager.cidDetailWatchers.clear();
        watcherManager.otaListeners.clear();

        // stop handler thread
        HandlerThread handlerThread = watcherManager.handlerThread;
        if (handlerThread != null) {
            // quit ends the looper without running messages still queued, and nulling the field
            // makes a later stop skip this step.
            handlerThread.quit();
            watcherManager.handlerThread = null;
        }
        if (watcherManager.handler != null) {
            watcherManager.handler = null;
        }
        DMLog.info("Watcher", "stop: clear observers done");

        // remove watcher from remote
        synchronized (watcherManager.stateLock) {
            // With no service, no unwatch is attempted; a RemoteException is only logged, so the
            // OTA map is still cleared afterwards.
            if (service != null) {
                try {
                    // The watcher is identified to the service by its nodeId and dispatcher
                    // together with the calling package.
                    DeviceUnwatchRequest request = new DeviceUnwatchRequest(watcherManager.nodeId, watcherManager.dispatcher);
                    request.packageName = manager.context.getPackageName();
                    service.unwatch(request);
                } catch (RemoteException e) {
                    DMLog.error("Watcher", "Failed to delete watcher to remote");
                }
            }
        }

        // The payload is cast to a raw Map, so a payload that is not a Map throws
        // ClassCastException.
        TraceIdHolder otaUpdaters = manager.otaUpdaters;
        DMLog.info("OTAFactory", "clearOtaUpdaters");
        ((Map) otaUpdaters.payload).clear();
    }
}
