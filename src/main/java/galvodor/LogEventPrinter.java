package galvodor;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Print event asynchronously
 */
public final class LogEventPrinter {

    public final LinkedBlockingQueue<IdGenerator> queue;

    public LogEventPrinter() {
        queue = new LinkedBlockingQueue<>();
        // Each constructor call starts its own consumer thread; take() blocks while the queue is
        // empty.
        Thread thread = new Thread(() -> {
            // Consumes queued events until the thread is interrupted
            while (true) {
                try {
                    // Taken elements are discarded.
                    queue.take();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "LogEventPrinter");
        // A daemon thread, so it does not keep the process alive on its own.
        thread.setDaemon(true);
        thread.start();
    }
    
}
