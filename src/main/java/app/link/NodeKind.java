package app.link;

/**
 * Kind of a node on the bus, carried in parcels as its one-byte code. The codes are chosen here;
 * the code gives none.
 */
public enum NodeKind {
    UNKNOWN(0),
    PHONE(1),
    PAD(2),
    TV(3),
    PC(4),
    WATCH(5),
    CAR(6);

    public final byte code;

    NodeKind(int code) {
        this.code = (byte) code;
    }
}
