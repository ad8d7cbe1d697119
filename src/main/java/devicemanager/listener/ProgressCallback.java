package devicemanager.listener;

/** Told when a service's properties change. */
public interface ProgressCallback {
    void onProgress();
}
