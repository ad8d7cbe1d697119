package app.channel;

import android.content.Context;
import android.os.SharedMemory;

import app.channel.listener.SessionImpl;

/**
 * One channel of the data bus, as SessionImpl sees it. The five channel kinds (DirectChannel,
 * StubChannel, NstackxStubChannel, FileChannel, SheerChannel) implement it.
 */
public interface DataChannel {
    void init(Context context);

    /** The channel id. */
    long getTimestamp();

    /** The route type. */
    int getType();

    boolean isConnected();

    /** The peer's IP. */
    String getName();

    /** The peer's bus name. */
    String getDescription();

    /** This side's IP. */
    String getToken();

    /** The channel kind: 1 direct, 2 stub, and so on. */
    int getPort();

    /** The peer's device id. */
    String getAddress();

    String getGroupId();

    /** This side's bus name. */
    String getHost();

    /** Takes data received from the bus. */
    int send(SessionImpl session, byte[] data);

    /** Enables sending. */
    int getState();

    /** Closes the channel. */
    int configure(boolean close);

    /** Disables sending. */
    int getPriority();

    /** Leases the channel for ten minutes. */
    default int getErrorCode() {
        return -1;
    }

    /** Whether this side accepted the channel (server side). */
    boolean isClosed();

    default boolean isEncrypted() {
        return false;
    }

    /** Whether the open is a reconnect of a known channel. */
    default boolean isReady() {
        return false;
    }

    /** The bus's throughput JSON. */
    default String getTag() {
        return "";
    }

    default SharedMemory getSharedMemory() {
        return null;
    }

    /** Sends a command. */
    default int onData(byte[] data) {
        return -1;
    }
}
