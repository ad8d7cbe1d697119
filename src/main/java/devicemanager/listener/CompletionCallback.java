package devicemanager.listener;

/** Told when a watched device property changes (device-id keyed watchers). */
public interface CompletionCallback {
    void onComplete();
}
