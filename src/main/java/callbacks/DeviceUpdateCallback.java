/*
 * Defines a Binder callback with a single no-argument notification, plus an abstract stub that
 * turns incoming transactions into calls to it. A remote caller sends transaction code 1. The stub
 * checks the interface token, reads a map off the parcel, calls onDeviceUpdated with no arguments
 * and writes an empty success reply.
 */
package callbacks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;

public interface DeviceUpdateCallback extends IInterface {
    void onDeviceUpdated();

    public abstract static class DeviceUpdateCallbackStub extends Binder implements DeviceUpdateCallback {
        public DeviceUpdateCallbackStub() {
            // Registering the descriptor lets queryLocalInterface return this object to
            // same-process callers. It is also the token that enforceInterface compares against.
            this.attachInterface(this, "com.hihonor.devicemanager.callback.IDeviceUpdateCallback");
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    // A caller that wrote a different interface token gets a SecurityException
                    // here, before any payload is read.
                    data.enforceInterface("com.hihonor.devicemanager.callback.IDeviceUpdateCallback");
                    HashMap deviceMap = data.readHashMap(this.getClass().getClassLoader());
                    this.onDeviceUpdated();
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query with the same token used above.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.hihonor.devicemanager.callback.IDeviceUpdateCallback");
                    return true;
                default:
                    // Other codes go to Binder's default handling, which returns false for codes
                    // it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
