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
    public final boolean onTransact(int i6, Parcel parcel, Parcel parcel2, int i7) throws RemoteException {
        if (i6 == INTERFACE_TRANSACTION) {
            parcel2.writeString("com.hihonor.hwddmp.service.IDeviceChangeListener");
            return true;
        } else if (i6 == 1) {
            parcel.enforceInterface("com.hihonor.hwddmp.service.IDeviceChangeListener");
            if (parcel.readInt() != 0) {
                DeviceInfoExternal.CREATOR.createFromParcel(parcel);
            }
            return true;
        } else if (i6 == 2) {
            parcel.enforceInterface("com.hihonor.hwddmp.service.IDeviceChangeListener");
            if (parcel.readInt() != 0) {
                DeviceInfoExternal.CREATOR.createFromParcel(parcel);
            }
            return true;
        } else if (i6 == 3) {
            parcel.enforceInterface("com.hihonor.hwddmp.service.IDeviceChangeListener");
            parcel.readString();
            parcel.readString();
            return true;
        } else if (i6 != 4) {
            return super.onTransact(i6, parcel, parcel2, i7);
        } else {
            parcel.enforceInterface("com.hihonor.hwddmp.service.IDeviceChangeListener");
            parcel.readString();
            parcel.readInt();
            return true;
        }
    }
}
