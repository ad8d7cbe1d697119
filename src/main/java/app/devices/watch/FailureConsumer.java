/*
 * Calls onFailure on each TracedRunnable it receives; elements of another type fail the cast with
 * ClassCastException.
 */
package app.devices.watch;

import tracing2.TracedRunnable;

import java.util.function.Consumer;

public final class FailureConsumer implements Consumer {
    public FailureConsumer(int i) {
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        ((TracedRunnable) obj).onFailure();
    }
}
