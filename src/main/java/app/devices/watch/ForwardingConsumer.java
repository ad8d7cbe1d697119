/*
 * Wraps another consumer and passes each element to it. The 0 branch and every other kind forward
 * the element unchanged, so kind does not change the behavior.
 */
package app.devices.watch;

import java.util.function.Consumer;

public final class ForwardingConsumer implements Consumer {
    public final int kind;
    public final Consumer consumer;

    public ForwardingConsumer(Consumer consumer, int kind) {
        this.kind = kind;
        this.consumer = consumer;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                consumer.accept(obj);
                return;
            default:
                consumer.accept(obj);
                return;
        }
    }
}
