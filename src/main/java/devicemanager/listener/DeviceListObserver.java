package devicemanager.listener;

/** Told when the service's device list changes. */
public interface DeviceListObserver {
    void onDeviceListChanged();
}
