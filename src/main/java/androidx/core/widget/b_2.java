package androidx.core.widget;

import com.hihonor.ddmp.data.communication.DataChangeMessageQueue;

/**
 * Merged lambdas behind an int kind. Kind 5 refills the bucket of a DataChangeMessageQueue (the
 * only kind built so far).
 */
public final class b_2 implements Runnable {
    public final int kind;
    public final Object target;

    public b_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5:
                DataChangeMessageQueue.runFillBucket((DataChangeMessageQueue) target);
                break;
            default:
                break;
        }
    }
}
