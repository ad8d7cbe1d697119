package listener;

/** Told when a characteristic of the device changes. */
public interface DeviceListener {
    void onDeviceChanged();
}
