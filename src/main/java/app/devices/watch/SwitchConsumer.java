/*
 * Consumer whose kind selects both the target type and the callback. Kind 0 and the default branch
 * submit work to a watcher's executor, while kinds 1 to 3 call a listener directly. The target and
 * argument are stored untyped and cast in each branch, so the caller must pass the pairing that a
 * kind expects. DeviceWatcher builds kind 0 with itself and kinds 2 and 3 with a ServiceWatcher.
 */
package app.devices.watch;

import com.hihonor.devicemanager.Property;
import listener.DeviceStatusListener;
import devicemanager.listener.PropertyListener;
import listener.ServiceObserver;

import java.util.function.Consumer;

public final class SwitchConsumer implements Consumer {
    public final int kind;
    public final Object obj;
    public final Object arg1;

    public SwitchConsumer(int kind, Object obj, Object arg) {
        this.kind = kind;
        this.obj = obj;
        this.arg1 = arg;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        Object arg = this.arg1;
        Object target = this.obj;
        switch (this.kind) {
            // Built by DeviceWatcher.notifyObservers: one task per observer, made from the
            // consumer and that observer, goes to that watcher's executor.
            case 0:
                DeviceWatcher deviceWatcher = (DeviceWatcher) target;
                Consumer consumer = (Consumer) arg;
                deviceWatcher.executor.execute(new androidx.room.a_2(6, consumer, obj));
                return;

            case 1:
                DeviceWatcher deviceWatcher2 = (DeviceWatcher) target;
                DeviceStatusListener statusListener = (DeviceStatusListener) obj;
                String nodeId = deviceWatcher2.nodeId;
                statusListener.onDeviceStatusChanged();
                return;

            case 2:
                ServiceWatcher serviceWatcher = (ServiceWatcher) target;
                // dispatchEventChange builds this kind with the event list as the argument;
                // onEventChanged itself takes no parameters.
                ServiceObserver observer = (ServiceObserver) obj;
                String serviceNodeId = serviceWatcher.nodeId;
                observer.onEventChanged();
                return;

            // The property goes along with the watcher's service id and its property id.
            case 3:
                ServiceWatcher serviceWatcher2 = (ServiceWatcher) target;
                Property property = (Property) arg;
                ((PropertyListener) obj).onPropertyChanged(property, serviceWatcher2.serviceId, property.propertyId);
                return;

            // Any kind other than 0 to 3 lands here and expects a DeviceWatcher2 target and a
            // Consumer arg1; the consumer runs on each element on the watcher's executor.
            default:
                DeviceWatcher2 deviceWatcher3 = (DeviceWatcher2) target;
                Consumer resultConsumer = (Consumer) arg;
                deviceWatcher3.executorService.execute(new androidx.room.a_2(6, resultConsumer, obj));
                return;
        }
    }
}
