package callbacks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.devicemanager.client.AbstractLocalDeviceListListener$ListenerBinder;

/**
 * Binder stub for local device list changes. It is usable only through
 * AbstractLocalDeviceListListener$ListenerBinder.
 */
public abstract class LocalDeviceListListenerStub extends Binder implements IInterface {
    public LocalDeviceListListenerStub() {
        this.attachInterface(this, "com.hihonor.devicemanager.callback.LocalDeviceListListener");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch(code) {
            case 1:
                // Throws SecurityException if the caller wrote a different interface token.
                data.enforceInterface("com.hihonor.devicemanager.callback.LocalDeviceListListener");
                // Both strings must be read in the caller's write order.
                String bundle = data.readString();
                String timeStampStr = data.readString();
                // the only subclass is the listener's inner binder; notify its owner
                ((AbstractLocalDeviceListListener$ListenerBinder) this).this$0.onLocalDeviceListChanged();
                reply.writeNoException();
                return true;
            case 1598968902:
                // Answers with the interface descriptor only and reads nothing from data.
                reply.writeString("com.hihonor.devicemanager.callback.LocalDeviceListListener");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
