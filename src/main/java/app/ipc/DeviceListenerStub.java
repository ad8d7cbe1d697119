/*
 * Receiving side for IDeviceListener calls. After enforceInterface, codes 1 and 2 read an optional
 * NodeBasicInfo, and code 3 reads a string followed by an optional DeviceInfoType. Each returns
 * true with no reply written, and other codes fall through to Binder.onTransact.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.hwddmp.deviceinfo.DeviceInfoType;
import com.hihonor.hwddmp.deviceinfo.NodeBasicInfo;

public abstract class DeviceListenerStub extends Binder implements IInterface {
    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("com.hihonor.hwddmp.service.IDeviceListener");
            return true;
        } else if (code == 1) {
            // enforceInterface throws SecurityException when the caller's token differs from this
            // descriptor.
            data.enforceInterface("com.hihonor.hwddmp.service.IDeviceListener");
            // A leading int of 0 marks a null object, so nothing more is read. Any other value
            // means the parcelable's fields follow.
            if (data.readInt() != 0) {
                NodeBasicInfo.CREATOR.createFromParcel(data);
            }
            return true;
        } else if (code == 2) {
            data.enforceInterface("com.hihonor.hwddmp.service.IDeviceListener");
            if (data.readInt() != 0) {
                NodeBasicInfo.CREATOR.createFromParcel(data);
            }
            return true;
        } else if (code != 3) {
            return super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface("com.hihonor.hwddmp.service.IDeviceListener");
            data.readString();
            if (data.readInt() != 0) {
                DeviceInfoType.CREATOR.createFromParcel(data);
            }
            return true;
        }
    }
}
