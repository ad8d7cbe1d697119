package androidx.room;

import com.hihonor.devicemanager.notification.DeviceChangeNotification;

import java.util.function.Consumer;

import app.devices.watch.DeviceWatcher2;

/**
 * One Runnable for several deferred calls. The kind fixes how first and second are cast, so a mismatched
 * pair fails with ClassCastException when run, not when built.
 */
public final class a_2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public a_2(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // the kind selects which deferred call to run
        switch (kind) {
            case 6:
            case 7:
                ((Consumer) first).accept(second);
                return;
            // Every kind outside 6 and 7 is treated as a device-change dispatch, so a bad kind
            // fails at the cast.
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
