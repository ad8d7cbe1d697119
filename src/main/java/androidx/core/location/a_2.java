package androidx.core.location;

import devicemanager.listener.LifecycleListener;
import tracing2.TracedRunnable;

import java.util.function.Consumer;

/**
 * Kind 1 tells a device's lifecycle listener that the device went offline (target: its
 * DeviceWatcher); kind 2 tells an OTA listener of a new MCU version (target: the DeviceVersion).
 */
public final class a_2 implements Consumer {
    public final int a;
    public final Object b;

    public a_2(int kind, Object target) {
        a = kind;
        b = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (a) {
            case 1:
                ((LifecycleListener) obj).onClose();
                return;
            default:
                ((TracedRunnable) obj).execute();
                return;
        }
    }
}
