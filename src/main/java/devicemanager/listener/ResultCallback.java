package devicemanager.listener;

/** Told when a device's detail result changes. */
public interface ResultCallback {
    void onResult();
}
