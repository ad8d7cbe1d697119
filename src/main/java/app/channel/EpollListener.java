/*
 * Keeps one listener for direct channels per process. It is created and started lazily on first
 * use, then shared by every caller.
 */
package app.channel;

/**
 * The process's one listener for direct channels.
 */
public final class EpollListener extends BaseListener {
    private static volatile EpollListener instance;

    public static BaseListener getInstance() {
        if (instance == null) {
            synchronized (EpollListener.class) {
                if (instance == null) {
                    EpollListener listener = new EpollListener();
                    // The listener is started before it is published, so no caller can get an
                    // unstarted listener.
                    listener.start();
                    instance = listener;
                }
            }
        }
        return instance;
    }
}
