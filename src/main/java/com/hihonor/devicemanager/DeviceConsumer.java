/*
 * Runs one of several small jobs, picked by a type code fixed at construction, so one Consumer
 * class can serve unrelated callers. Each branch casts the stored target and the accepted item to
 * the types it expects, and a mismatch throws ClassCastException. GetDevicesTask uses type 0 to
 * attach the client to each device it returns.
 */
package com.hihonor.devicemanager;

import com.hihonor.devicemanager.ota.DeviceVersion;

import devicemanager.listener.LifecycleListener;
import app.devices.watch.DeviceWatcher;
import app.devices.watch.DeviceWatcher2;
import tracing2.TracedRunnable;

import java.util.function.Consumer;

/**
 * implements for Consumer
 */
public final class DeviceConsumer implements Consumer {
    public final int type;
    public final Object target;

    public DeviceConsumer(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void accept(Object t) {
        switch (type) {
            // Type 0 links a fetched Device back to its client, so the device can later reach the
            // client and its service.
            case 0:
                DeviceManagerClient cli = (DeviceManagerClient) target;
                Device device = (Device) t;
                device.manager = cli;
                break;
            case 1:
                DeviceWatcher deviceWatcher = (DeviceWatcher) target;
                LifecycleListener listener = (LifecycleListener) t;
                String nodeId = deviceWatcher.nodeId;
                // Type 1 resumes the given listener on the calling thread.
                listener.onResume();
                break;
            case 2:
                Consumer consumer = (Consumer) target;
                TracedRunnable runnable = (TracedRunnable) t;
                // Type 2 starts a new thread for every accepted item instead of running it here.
                new Thread(new androidx.room.a_2(6, consumer, runnable)).start();
                break;
            default:
                TracedRunnable tracedRunnable = (TracedRunnable) t;
                int i = DeviceWatcher2.NotificationDispatcher.initialCode;
                DeviceVersion version = (DeviceVersion) target;
                // Any other type runs the traced runnable synchronously on the caller's thread.
                tracedRunnable.execute();
                break;
        }
    }
}
