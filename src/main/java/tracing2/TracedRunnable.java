package tracing2;

/**
 * A device's OTA listener, registered per node id in DeviceWatcher2.otaListeners: told of a new
 * version (execute) and of the update's result, cancellation, failure and completion.
 */
public interface TracedRunnable {
    void execute();

    void onSuccess();

    void onCancel();

    void onFailure();

    void onComplete();
}
