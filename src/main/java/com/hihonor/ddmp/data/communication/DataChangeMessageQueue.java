/*
 * Runs data-change tasks one at a time on a dedicated consumer thread, limiting their rate with a
 * token bucket. Producers call put, which appends to an unbounded queue. The consumer takes each
 * task and spends one token before running it. fillBucket resets the bucket and schedules another
 * task on the producer handler ten seconds later. When the consumer had to wait for a token, it
 * runs the waiting task and then empties the queue, so changes that piled up during the wait are
 * dropped.
 */
package com.hihonor.ddmp.data.communication;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.core.widget.b_2;

import async.SafeHandler2;

import datasync.DataSyncLog;

import java.util.concurrent.LinkedBlockingQueue;

public class DataChangeMessageQueue {
    private final static String TAG = "DataChangeMessageQueue";
    private final SafeHandler2 producerForBucket = new SafeHandler2();
    private final Object lockForBucket = new Object();
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final Thread consumerThread;
    /**
     * Tokens left, read and written only under lockForBucket. It starts at zero, so no task runs
     * until fillBucket has run once.
     */
    private int bucketNum = 0;

    /**
     * Delay in milliseconds before fillBucket's follow-up task is posted.
     */
    private static final int BUCKET_RELEASE_INTERVAL = 10000;

    /**
     * Length in milliseconds of each wait slice while the bucket is empty.
     */
    private static final int BUCKET_SCAN_INTERVAL = 100;

    private static final int MAX_BUCKET_SIZE = 5;

    public DataChangeMessageQueue() {
        consumerThread = new Thread(new DispatchRunnable(1, this), "DataChangeMessageQueue");
    }

    /**
     * Call this only once, because a second Thread.start on the consumer throws
     * IllegalThreadStateException. The handler thread is created lazily under the shared lock, and
     * the first task is posted with no delay.
     */
    public void start() {
        DataSyncLog.logInfo(TAG, "start");
        consumerThread.start();
        SafeHandler2 producerForBucket = this.producerForBucket;
        synchronized (producerForBucket.lock) {
            if (producerForBucket.handler == null) {
                producerForBucket.thread = new HandlerThread("producerForBucket");
                producerForBucket.thread.start();
                Looper looper = producerForBucket.thread.getLooper();
                // getLooper returns null if the thread is no longer alive, and the main looper is
                // used in that case.
                producerForBucket.handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
            }
        }
        this.producerForBucket.postDelayed(new b_2(5, this), 0L);
    }

    public void stop() {
        // The interrupt ends the consumer loop, either by making take throw or by being seen right
        // after a task.
        consumerThread.interrupt();
        SafeHandler2 producerForBucket = this.producerForBucket;
        synchronized (producerForBucket.lock) {
            if (producerForBucket.handler != null) {
                producerForBucket.handler = null;
                producerForBucket.thread.quit();
                producerForBucket.thread = null;
            }
        }
    }

    /**
     * If the calling thread is interrupted, the change is not queued and is only logged.
     */
    public void put(Runnable runnable) {
        try {
            DataSyncLog.logInfo(TAG, "put one change:" + queue.size());
            // Blocking put, queue size is unlimited
            queue.put(runnable);
        } catch (InterruptedException e) {
            DataSyncLog.logError(TAG, "put InterruptedException: " + e.getMessage());
        }
    }

    public static void runConsumeQueue(DataChangeMessageQueue that) {
        that.consumeQueue();
    }

    public static void runFillBucket(DataChangeMessageQueue that) {
        that.fillBucket();
    }

    private void consumeQueue() {
        try {
            while (true) {
                Runnable runnable = queue.take();
                if (runnable == null || Thread.currentThread().isInterrupted()) {
                    return;
                }
                handleRunnable(runnable);
            }
        } catch (InterruptedException e) {
            DataSyncLog.logError(TAG, "consumeQueue InterruptedException: " + e.getMessage());
        }
    }

    private void fillBucket() {
        synchronized (lockForBucket) {
            // Tokens are reset to the maximum rather than added, so unused tokens never build up
            // beyond five.
            bucketNum = MAX_BUCKET_SIZE;
        }
        producerForBucket.postDelayed(new b_2(5, this), BUCKET_RELEASE_INTERVAL);
    }

    private void handleRunnable(Runnable runnable) {
        boolean result = acquireForBucket();
        if (Thread.currentThread().isInterrupted()) {
            // Stopped while waiting for a token: the change is dropped, as in consumeQueue.
            return;
        }
        // Example: seven changes are queued right after a refill. Five run on tokens (5 down to
        // 0), the sixth waits for the next refill and then runs, and the seventh is cleared from
        // the queue.
        if (!result) {
            runnable.run();
            DataSyncLog.logInfo(TAG, "CLEAR ALL ELE IN QUEUE");
            queue.clear();
        } else {
            DataSyncLog.logInfo(TAG, "RUN acquireForBucket");
            runnable.run();
        }
    }

    // Takes one token; returns false if it had to wait for the bucket to be refilled or was
    // interrupted (no token taken)
    private boolean acquireForBucket() {
        boolean result = true;
        synchronized (lockForBucket) {
            // Polls every 100 ms instead of waiting for a notify. An interrupt here is logged,
            // the interrupted status is restored, and the wait ends without taking a token.
            while (bucketNum < 1) {
                try {
                    lockForBucket.wait(BUCKET_SCAN_INTERVAL);
                } catch (InterruptedException e) {
                    DataSyncLog.logError(TAG, "acquireForBucket InterruptedException: " + e.getMessage());
                    Thread.currentThread().interrupt();
                    return false;
                }
                // Any pass through the wait marks the token as late, even if the refill arrived
                // during the first slice.
                result = false;
            }
            // Reached only with bucketNum at least one, so the count never goes negative.
            bucketNum--;
        }
        return result;
    }
}
