/*
 * Calls one ServiceListener callback chosen by kind: 0 calls onStart, and every other value,
 * including 1 to 3 and negatives, calls onDestroy. Unlike DeviceObserverConsumer, it stores only
 * the kind and never calls onStop or onRemoved.
 */
package app.devices.watch;

import devicemanager.listener.ServiceListener;

import java.util.function.Consumer;

public final class SimpleObserverConsumer implements Consumer {
    public final int kind;

    public SimpleObserverConsumer(String str, String str2, int i) {
        this.kind = i;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ((ServiceListener) obj).onStart();
                return;
            case 1:
                ((ServiceListener) obj).onDestroy();
                return;
            case 2:
                ((ServiceListener) obj).onDestroy();
                return;
            case 3:
                ((ServiceListener) obj).onDestroy();
                return;
            default:
                ((ServiceListener) obj).onDestroy();
                return;
        }
    }
}
