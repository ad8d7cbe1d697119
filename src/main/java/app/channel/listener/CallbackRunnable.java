/*
 * Defers closing the session for one channel id, so the close runs on whatever thread or executor
 * runs this Runnable.
 */
package app.channel.listener;

public final class CallbackRunnable implements Runnable {
    private final NearbyInterface.ChannelListener callback;
    private final long argument;

    public CallbackRunnable(NearbyInterface.ChannelListener callback, long argument) {
        this.callback = callback;
        this.argument = argument;
    }

    @Override
    public final void run() {
        callback.closeSessionByChannelId(argument);
    }
}
