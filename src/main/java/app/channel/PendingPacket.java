package app.channel;

/**
 * A sent packet waiting for its ack, kept in BaseChannel.mPendingPackets by sequence.
 */
public final class PendingPacket {
}
