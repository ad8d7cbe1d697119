package androidx.core.location;

import devicemanager.listener.LifecycleListener;
import tracing2.TracedRunnable;

import java.util.function.Consumer;

/**
 * Kind 1 tells a device's lifecycle listener that the device went offline (target: its
 * DeviceWatcher); kind 2 tells an OTA listener of a new MCU version (target: the DeviceVersion).
 */
public final class a_2 implements Consumer {
    public final int kind;
    public final Object target;

    public a_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 1:
                ((LifecycleListener) obj).onClose();
                return;
            default:
                ((TracedRunnable) obj).execute();
                return;
        }
    }
}
