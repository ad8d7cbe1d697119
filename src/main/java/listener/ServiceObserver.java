package listener;

/** Told when an event of the service is raised; also gets the service's property changes. */
public interface ServiceObserver extends devicemanager.listener.ProgressCallback {
    void onEventChanged();
}
