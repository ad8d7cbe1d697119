package listener;

/** Told when the link state of the device changes. */
public interface OnlineStatusListener {
    void onStatusChanged();
}
