package androidx.room;

import com.hihonor.devicemanager.notification.DeviceChangeNotification;

import java.util.function.Consumer;

import app.devices.watch.DeviceWatcher2;

/**
 * The kind decides how b and c are cast. Any kind other than 1 is a device-change dispatch.
 */
public final class j_2 implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;

    public j_2(int kind, Object first, Object second) {
        a = kind;
        b = first;
        c = second;
    }

    @Override
    public final void run() {
        int kind = this.a;
        Object second = this.c;
        Object first = this.b;
        switch (kind) {
            case 1:
                ((Consumer) first).accept(second);
                return;
            default:
                {
                    DeviceWatcher2.NotificationDispatcher dispatcher = (DeviceWatcher2.NotificationDispatcher) first;
                    DeviceChangeNotification notification = (DeviceChangeNotification) second;
                    dispatcher.onDeviceChange(notification);
                    return;
                }
        }
    }
}
