/*
 * Calls onDeviceChanged on every DeviceListener it receives and holds the DeviceWatcher passed to
 * its constructor. An element that is not a DeviceListener fails with ClassCastException.
 */
package app.devices.watch;

import com.hihonor.devicemanager.Characteristic;
import listener.DeviceListener;

import java.util.function.Consumer;

public final class ServiceWatcherConsumer implements Consumer {
    public final DeviceWatcher deviceWatcher;

    public ServiceWatcherConsumer(DeviceWatcher deviceWatcher, String str, Characteristic characteristic, byte[] value) {
        this.deviceWatcher = deviceWatcher;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        DeviceListener listener = (DeviceListener) obj;
        String nodeId = this.deviceWatcher.nodeId;
        listener.onDeviceChanged();
    }
}
