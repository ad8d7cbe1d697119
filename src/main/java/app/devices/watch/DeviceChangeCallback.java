package app.devices.watch;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.devicemanager.notification.DeviceChangeNotification;

/**
 * The binder the client hands to the device-manager service in addWatcher. The service sends each
 * change as transaction 1 (a DeviceChangeNotification); it is handed to onDeviceChange on the
 * watcher's "DeviceProfileChangeHandler" thread. Descriptor and code are not known from any caller
 * and are chosen here.
 */
public abstract class DeviceChangeCallback extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.hihonor.devicemanager.callback.IDeviceChangeCallback";

    public DeviceChangeCallback() {
        attachInterface(this, DESCRIPTOR);
    }

    public abstract void onDeviceChange(DeviceChangeNotification deviceChangeNotification);

    /**
     * The handler of the watcher's change thread, null once the watcher has stopped.
     */
    protected abstract Handler handler();

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != IBinder.FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        DeviceChangeNotification notification = data.readTypedObject(DeviceChangeNotification.CREATOR);
        Handler handler = handler();
        if (notification != null && handler != null) {
            handler.post(new androidx.room.a_2(8, this, notification));
        }
        return true;
    }
}
