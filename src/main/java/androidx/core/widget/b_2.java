package androidx.core.widget;

import app.devices.watch.DeviceWatcher2;

import com.hihonor.ddmp.data.communication.DataChangeMessageQueue;
import com.hihonor.devicemanager.DeviceManagerClient;

/**
 * Kind 5 refills the bucket of a DataChangeMessageQueue; kind 11 tells the connected listener of a
 * disconnect; kind 12 tells the watcher's bind callback that the service is ready.
 */
public final class b_2 implements Runnable {
    public final int kind;
    public final Object target;

    public b_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5:
                DataChangeMessageQueue.runFillBucket((DataChangeMessageQueue) target);
                return;
            case 11:
                ((DeviceManagerClient.ConnectedListener) target).onDisconnect();
                return;
            default:
                DeviceWatcher2 watcher = (DeviceWatcher2) target;
                DeviceManagerClient.BindCallback bindCallback;
                synchronized (watcher.stateLock) {
                    bindCallback = watcher.listener;
                }
                if (bindCallback != null) {
                    bindCallback.readyCallback();
                }
                return;
        }
    }
}
