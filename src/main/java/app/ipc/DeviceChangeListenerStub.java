/*
 * Receiving side for IDeviceChangeListener calls. onTransact checks the interface token, then
 * reads each call's arguments from the parcel in the exact order the caller wrote them, and
 * returns true without writing a reply. Codes 1 and 2 carry an optional DeviceInfoExternal, code 3
 * carries two strings, and code 4 a string and an int. Any other code goes to Binder's default
 * handling.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.hwddmp.deviceinfo.DeviceInfoExternal;

public abstract class DeviceChangeListenerStub extends Binder implements IInterface {
    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // INTERFACE_TRANSACTION answers with the descriptor, so a caller can confirm which
        // interface this binder speaks.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("com.hihonor.hwddmp.service.IDeviceChangeListener");
            return true;
        } else if (code == 1) {
            data.enforceInterface("com.hihonor.hwddmp.service.IDeviceChangeListener");
            if (data.readInt() != 0) {
                DeviceInfoExternal.CREATOR.createFromParcel(data);
            }
            return true;
        } else if (code == 2) {
            data.enforceInterface("com.hihonor.hwddmp.service.IDeviceChangeListener");
            if (data.readInt() != 0) {
                DeviceInfoExternal.CREATOR.createFromParcel(data);
            }
            return true;
        } else if (code == 3) {
            data.enforceInterface("com.hihonor.hwddmp.service.IDeviceChangeListener");
            data.readString();
            data.readString();
            return true;
        } else if (code != 4) {
            return super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface("com.hihonor.hwddmp.service.IDeviceChangeListener");
            data.readString();
            data.readInt();
            return true;
        }
    }
}
