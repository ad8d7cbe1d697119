package listener;

/** Told when the status of the device changes; also gets the device's property results. */
public interface DeviceStatusListener extends devicemanager.listener.ResultCallback {
    void onDeviceStatusChanged();
}
