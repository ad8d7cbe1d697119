/*
 * Calls one ServiceListener callback chosen by kind: 0 calls onStart, 1 onStop, 2 onDestroy, and
 * any other value onRemoved with the two stored strings.
 */
package app.devices.watch;

import devicemanager.listener.ServiceListener;

import java.util.function.Consumer;

public final class DeviceObserverConsumer implements Consumer {
    public final int kind;
    public final String arg1;
    public final String arg2;

    public DeviceObserverConsumer(String first, String second, int i) {
        this.kind = i;
        this.arg1 = first;
        this.arg2 = second;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ((ServiceListener) obj).onStart();
                return;
            case 1:
                ((ServiceListener) obj).onStop();
                return;
            case 2:
                ((ServiceListener) obj).onDestroy();
                return;
            // Any kind outside 0 to 2, negatives included, lands here; arg1 and arg2 are passed in
            // constructor order, first string then second.
            default:
                ((ServiceListener) obj).onRemoved(this.arg1, this.arg2);
                return;
        }
    }
}
