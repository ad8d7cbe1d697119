package app.devices.watch;

import tracing2.TracedRunnable;

import java.util.function.Consumer;

/**
 * Reports an outcome to each TracedRunnable: kind 0 calls onSuccess, and any other kind calls
 * onCancel. The kind comes from the second constructor argument.
 */
public final class ResultConsumer implements Consumer {
    public final int kind;

    public ResultConsumer(int i, int i2) {
        this.kind = i2;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ((TracedRunnable) obj).onSuccess();
                return;
            default:
                ((TracedRunnable) obj).onCancel();
                return;
        }
    }
}
