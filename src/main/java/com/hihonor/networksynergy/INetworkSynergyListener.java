package com.hihonor.networksynergy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INetworkSynergyListener extends IInterface {
    void onEvent(String key, int event, int errorCode) throws RemoteException;

    public static abstract class Stub extends Binder implements INetworkSynergyListener {
        public static final int TRANSACTION_onEvent = 0;

        public Stub() {
        }

        public static INetworkSynergyListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterfaceQueryLocalInterface = iBinder.queryLocalInterface("com.hihonor.networksynergy.INetworkSynergyListener");
            return (iInterfaceQueryLocalInterface == null || !(iInterfaceQueryLocalInterface instanceof INetworkSynergyListener)) ? new Proxy(iBinder) : (INetworkSynergyListener) iInterfaceQueryLocalInterface;
        }

        public static class Proxy implements INetworkSynergyListener {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onEvent(String packageName, int status, int channelId) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.hihonor.networksynergy.INetworkSynergyListener");
                    parcelObtain.writeString(packageName);
                    parcelObtain.writeInt(status);
                    parcelObtain.writeInt(channelId);
                    if (!this.remote.transact(1, parcelObtain, parcelObtain2, 0)) {
                        int defaultCode = INetworkSynergyListener.Stub.TRANSACTION_onEvent;
                    }
                    parcelObtain2.readException();
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }
        }
    }
}
