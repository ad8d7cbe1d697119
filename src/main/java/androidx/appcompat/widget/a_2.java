package androidx.appcompat.widget;

import com.hihonor.devicemanager.DeviceManagerClient;
import com.hihonor.devicemanager.ServiceConnectedCallback;

/**
 * Kind 9 drops the lost device-manager service and tells the bind callback; kind 10 tells the
 * connected listener that the client is connected.
 */
public final class a_2 implements Runnable {
    public final int kind;
    public final Object target;

    public a_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 9:
                ServiceConnectedCallback callback = (ServiceConnectedCallback) target;
                callback.manager.service = null;
                if (callback.bindCallback != null) {
                    callback.bindCallback.lostCallback();
                }
                return;
            default:
                ((DeviceManagerClient.ConnectedListener) target).onConnected();
                return;
        }
    }
}
