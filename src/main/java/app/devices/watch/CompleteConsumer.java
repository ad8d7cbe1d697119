/*
 * Calls onComplete on each TracedRunnable it receives; any other element type fails with
 * ClassCastException.
 */
package app.devices.watch;

import tracing2.TracedRunnable;

import java.util.function.Consumer;

public final class CompleteConsumer implements Consumer {
    public CompleteConsumer(int i) {
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        ((TracedRunnable) obj).onComplete();
    }
}
