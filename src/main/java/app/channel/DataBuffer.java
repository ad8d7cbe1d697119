package app.channel;

/**
 * A growable byte buffer: capacity bytes, of which the first dataLength are used.
 */
public final class DataBuffer {
    public int capacity;
    public int dataLength;
    private byte[] array;

    public DataBuffer(int capacity) {
        this.capacity = capacity;
        this.array = new byte[capacity];
    }

    public byte[] getArray() {
        return array;
    }

    /**
     * Grows to newCap and keeps the data. Returns 0, or -1 when newCap is below the data held.
     */
    public int resize(int newCap) {
        if (newCap < dataLength) {
            return -1;
        }
        byte[] grown = new byte[newCap];
        System.arraycopy(array, 0, grown, 0, dataLength);
        array = grown;
        capacity = newCap;
        return 0;
    }
}
