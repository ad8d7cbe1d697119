package app.channel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 16-byte packet head that BaseChannel.packBytes writes: magic, seq, flag and the length of
 * the encrypted data that follows, four little-endian ints.
 */
public final class Packet {
    private static final int MAGIC = -1161889074;
    private static final int HEAD_LEN = 16;

    public int seq;
    public int flag;
    public int dataLength;

    /**
     * Returns null when fewer than 16 bytes are given or the magic does not match.
     */
    public static Packet parseHead(byte[] buf, int off, int len) {
        if (len < HEAD_LEN) {
            return null;
        }
        ByteBuffer head = ByteBuffer.wrap(buf, off, HEAD_LEN).order(ByteOrder.LITTLE_ENDIAN);
        if (head.getInt() != MAGIC) {
            return null;
        }
        Packet packet = new Packet();
        packet.seq = head.getInt();
        packet.flag = head.getInt();
        packet.dataLength = head.getInt();
        return packet;
    }
}
