package com.hihonor.ddmp.file;

import java.util.function.Consumer;

import app.devices.watch.DeviceWatcher;
import devicemanager.listener.CompletionCallback;
import devicemanager.listener.LifecycleListener;
import app.devices.watch.ServiceWatcher;

/**
 * A class that implements Consumer interface, this class will accept a parameter and operate by this parameter
 *
 */
public final class TaskConsumer implements Consumer {
    /**
     * How first and second are read depends on kind. A mismatched type makes accept() throw
     * ClassCastException.
     */
    public final Object first;
    public final int kind;
    public final Object second;

    public TaskConsumer(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 1: first holds the nodeId and second holds the watcher.
     */
    public TaskConsumer(DeviceWatcher deviceWatcher, String nodeId) {
        kind = 1;
        second = deviceWatcher;
        first = nodeId;
    }

    public final void accept(Object obj) {
        int i = kind;
        Object second = this.second;
        Object first = this.first;
        // Kind 1 calls onOpen on the passed listener. Any other kind calls onComplete on the passed
        // callback.
        switch (i) {
            case 1:
                DeviceWatcher deviceWatcher = (DeviceWatcher) second;
                ((LifecycleListener) obj).onOpen();
                return;
            default:
                ServiceWatcher serviceWatcher = (ServiceWatcher) first;
                ((CompletionCallback) obj).onComplete();
        }
    }
}
