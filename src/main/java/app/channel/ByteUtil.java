package app.channel;

import java.util.concurrent.atomic.AtomicInteger;

public final class ByteUtil {
    /** Rolling low 16 bits of the open-request ids. */
    public static final AtomicInteger sequence = new AtomicInteger(0);

    /** High bits of the open-request ids, set when NearbyInterface binds the bus. */
    public static volatile long localSysId;

    /** The first four bytes as a big-endian int. */
    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | bytes[3] & 0xff;
    }
}
