package androidx.core.widget;

import app.devices.watch.DeviceWatcher2;

import com.hihonor.devicemanager.DeviceManagerClient;

/**
 * Kind 11 tells the connected listener of a disconnect; kind 12 tells the watcher's bind callback
 * that the service is ready.
 */
public final class b_2 implements Runnable {
    public final int a;
    public final Object b;

    public b_2(int kind, Object target) {
        a = kind;
        b = target;
    }

    @Override
    public final void run() {
        switch (a) {
            case 11:
                ((DeviceManagerClient.ConnectedListener) b).onDisconnect();
                return;
            default:
                DeviceWatcher2 watcher = (DeviceWatcher2) b;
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
