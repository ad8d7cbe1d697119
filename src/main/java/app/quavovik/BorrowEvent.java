package app.quavovik;

/**
 * A gateway state change: the local P2P interface it concerns and the exit interface in use.
 */
public final class BorrowEvent {
    public final String localP2pName;
    public final String exitInterface;

    public BorrowEvent(String localP2pName, String exitInterface) {
        this.localP2pName = localP2pName;
        this.exitInterface = exitInterface;
    }
}
