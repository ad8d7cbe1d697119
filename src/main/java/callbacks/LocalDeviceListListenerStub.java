/*
 * Receives local device list change notifications over Binder and forwards them to the abstract
 * onLocalDeviceListChanged hook. Transaction code 1 is checked against the interface token and its
 * two string arguments are read in order. The hook then runs with no arguments before an empty
 * success reply is written.
 */
package callbacks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub for local device list changes; the subclass says what a change does.
 */
public abstract class LocalDeviceListListenerStub extends Binder implements IInterface {
    public LocalDeviceListListenerStub() {
        this.attachInterface(this, "com.hihonor.devicemanager.callback.LocalDeviceListListener");
    }

    public abstract void onLocalDeviceListChanged();

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch(code) {
            case 1:
                // A mismatched interface token throws here, so neither string is read and the hook
                // does not run.
                data.enforceInterface("com.hihonor.devicemanager.callback.LocalDeviceListListener");
                // Parcel reads are positional, so these two reads must stay in the order the
                // sender wrote the strings.
                String bundle = data.readString();
                String timeStampStr = data.readString();
                onLocalDeviceListChanged();
                reply.writeNoException();
                return true;
            case INTERFACE_TRANSACTION:
                reply.writeString("com.hihonor.devicemanager.callback.LocalDeviceListListener");
                return true;
            // Codes other than 1 and the descriptor query fall through to Binder's default
            // handling.
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
