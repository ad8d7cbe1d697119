/*
 * Dispatches one callback on an object it is handed, using the kind code fixed at construction to
 * pick both the cast applied to the argument and the cast applied to the stored first or second
 * object. Kinds 2 to 5 call the listener directly on the caller's thread. Kind 6 and every other
 * kind wrap the pair in an a_2 and hand it to a watcher's executor, so that work runs later on
 * that executor's thread.
 */
package com.hihonor.ddmp.file;

import androidx.room.a_2;

import java.util.HashMap;
import java.util.function.Consumer;

import app.devices.watch.DeviceWatcher;
import app.devices.watch.DeviceWatcher2;
import app.devices.watch.ServiceWatcher;
import devicemanager.listener.LifecycleListener;
import devicemanager.listener.ProgressCallback;
import devicemanager.listener.ResultCallback;
import devicemanager.listener.ServiceListener;

/**
 * A class that implements Consumer interface, this class will accept a parameter and operate by this parameter
 *
 */
public final class ActionConsumer implements Consumer {
    public final Object first;
    public final int kind;
    public final Object second;

    public ActionConsumer(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Sets kind 4 and stores the watcher in second, the slot case 4 reads; the map goes in first.
     */
    public ActionConsumer(DeviceWatcher deviceWatcher, HashMap alias) {
        kind = 4;
        second = deviceWatcher;
        first = alias;
    }

    public final void accept(Object obj) {
        int i = kind;
        Object second = this.second;
        Object first = this.first;
        // 2 and 3 open or pause a listener. 4 delivers a result. 5 reports progress.
        switch (i) {
            case 2:
                DeviceWatcher deviceWatcher = (DeviceWatcher) first;
                ((LifecycleListener) obj).onOpen();
                return;
            case 3:
                DeviceWatcher deviceWatcher2 = (DeviceWatcher) first;
                ((LifecycleListener) obj).onPause();
                return;
            case 4:
                DeviceWatcher deviceWatcher3 = (DeviceWatcher) second;
                ((ResultCallback) obj).onResult();
                return;
            case 5:
                ServiceWatcher serviceWatcher = (ServiceWatcher) first;
                ((ProgressCallback) obj).onProgress();
                return;
            case 6:
                ServiceWatcher serviceWatcher2 = (ServiceWatcher) first;
                // Kind 6 requires first to be a ServiceWatcher and second a Consumer; obj is
                // passed on without a cast.
                serviceWatcher2.executor.execute(new a_2(6, (Consumer) second, obj));
                return;
            default:
                // Reached for kind 0, 1, 7 or any other unlisted value, so first must then be a
                // DeviceWatcher2 and obj a ServiceListener.
                DeviceWatcher2 watcher = (DeviceWatcher2) first;
                watcher.executorService.execute(new a_2(7, (Consumer) second, (ServiceListener) obj));
        }
    }
}
