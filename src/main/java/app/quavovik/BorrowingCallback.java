package app.quavovik;

/**
 * Gateway state changes handed on by BorrowManager. The sharing side overrides the sharing
 * change, the borrowing side the borrowing change; state 3 of a borrowing change means the
 * gateway's host restarted.
 */
public abstract class BorrowingCallback {
    public void onSharingStateChanged(BorrowEvent event, int state) {
    }

    public void onBorrowingStateChanged(int state) {
    }

    public void onBorrowEvent(BorrowEvent event, int state) {
    }
}
