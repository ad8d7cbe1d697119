/*
 * Client-side contract for IDeviceMonitorService. Stub.Proxy implements each call by writing the
 * descriptor token and the arguments into a Parcel, sending it over the wrapped IBinder with a
 * fixed transaction code, and then reading back any exception and result. Two calls send
 * DeviceManager stubs as callbacks, one removes a stub and one queries device info by two strings.
 * The token written first must match the remote side's descriptor, or the call is rejected.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import callback2.DeviceManager;

public interface DeviceMonitorService extends IInterface {
    abstract class Stub extends Binder implements DeviceMonitorService {
        public static final int DEFAULT_VALUE;

        static {
            DEFAULT_VALUE = 0;
        }

        /**
         * Wraps a remote IBinder. Every method obtains a request and a reply parcel and recycles
         * both in finally, so they go back to the pool even when transact or readException throws.
         */
        public static final class Proxy implements DeviceMonitorService {
            public final IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final String queryDeviceInfo(String str, String str2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.hwddmp.service.IDeviceMonitorService");
                    // The two strings are written in argument order, and the service must read
                    // them in that same order. Code 42 selects this call.
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    // Flags of 0 make the call synchronous: transact blocks until the reply parcel
                    // is filled.
                    this.remote.transact(42, obtain, obtain2, 0);
                    // readException rethrows an exception the service reported. Only after it
                    // passes is the reply string read.
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void registerCallback(DeviceManager.DeviceChangeStub deviceChangeStub) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.hwddmp.service.IDeviceMonitorService");
                    // The stub is sent as a strong binder so the service can later call back into
                    // this process. Code 11 selects this call.
                    obtain.writeStrongBinder(deviceChangeStub);
                    this.remote.transact(11, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The service's code for this call is not in this code: 36 is chosen here.
             */
            @Override
            public final void addOnDeviceChangeListener(DeviceManager.NodeChangeStub nodeChangeStub) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.hwddmp.service.IDeviceMonitorService");
                    obtain.writeStrongBinder(nodeChangeStub);
                    this.remote.transact(36, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final boolean unregisterCallback(DeviceManager.NodeChangeStub nodeChangeStub) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.hwddmp.service.IDeviceMonitorService");
                    obtain.writeStrongBinder(nodeChangeStub);
                    this.remote.transact(37, obtain, obtain2, 0);
                    obtain2.readException();
                    // A nonzero int in the reply means true, so a reply of 0 returns false.
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    String queryDeviceInfo(String str, String str2) throws RemoteException;

    void registerCallback(DeviceManager.DeviceChangeStub deviceChangeStub) throws RemoteException;

    void addOnDeviceChangeListener(DeviceManager.NodeChangeStub nodeChangeStub) throws RemoteException;

    boolean unregisterCallback(DeviceManager.NodeChangeStub nodeChangeStub) throws RemoteException;
}
