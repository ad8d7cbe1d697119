package app.devices.watch;

import trace.TraceCallback;

import java.util.function.Consumer;

public final class CompleteConsumer implements Consumer {
    /**
     * The argument is ignored; every element receives onComplete.
     */
    public CompleteConsumer(int i) {
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        ((TraceCallback) obj).onComplete();
    }
}
