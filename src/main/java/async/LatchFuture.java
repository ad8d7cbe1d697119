/*
 * A one-shot Future that another thread completes: it stores result and then counts down latch,
 * after which both get methods return that value. Cancellation is not supported, so isCancelled is
 * always false.
 */
package async;

import androidx.annotation.Nullable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LatchFuture<T> implements Future<T> {
    /**
     * Counting down after writing result lets any thread released from await see the stored value;
     * a count of zero is also what isDone reports.
     */
    public final CountDownLatch latch = new CountDownLatch(1);

    @Nullable
    public T result;

    @Override
    public final boolean cancel(boolean z) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final boolean isDone() {
        return this.latch.getCount() == 0;
    }

    @Override
    @Nullable
    public final T get() throws InterruptedException {
        this.latch.await();
        return this.result;
    }

    @Override
    @Nullable
    public final T get(long j, TimeUnit timeUnit) throws InterruptedException, TimeoutException {
        // If the latch is not released within the timeout, a TimeoutException is thrown rather
        // than a null result.
        if (this.latch.await(j, timeUnit)) {
            return this.result;
        }
        throw new TimeoutException("Timed out waiting for result");
    }
}
