/*
 * Calls a ServiceListener callback chosen by kind: 0 calls onStop, 2 calls onAdded with the first
 * and then the second constructor string, and 1, 3 or any other value calls onDestroy.
 */
package app.devices.watch;

import devicemanager.listener.ServiceListener;

import java.util.function.Consumer;

public final class StringObserverConsumer implements Consumer {
    public final int kind;
    public final String arg1;
    public final String arg2;

    public StringObserverConsumer(String first, String second, int i) {
        this.kind = i;
        this.arg1 = first;
        this.arg2 = second;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        String str = this.arg2;
        String str2 = this.arg1;
        switch (this.kind) {
            case 0:
                ((ServiceListener) obj).onStop();
                return;
            case 1:
                ((ServiceListener) obj).onDestroy();
                return;
            // Only this branch uses the stored strings; arg1 goes first, matching the
            // constructor's first parameter.
            case 2:
                ((ServiceListener) obj).onAdded(str2, str);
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
