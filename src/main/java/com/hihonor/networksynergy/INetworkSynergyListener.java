/*
 * Defines the callback onEvent in Binder form. Proxy packs a string and two ints under the
 * interface token and sends them as TRANSACTION_onEvent. Stub's onTransact checks the token, reads
 * the same three values in order and calls onEvent on the receiving object. asInterface chooses
 * between the receiver's own Stub and a new Proxy.
 */
package com.hihonor.networksynergy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INetworkSynergyListener extends IInterface {
    void onEvent(String key, int event, int errorCode) throws RemoteException;

    public static abstract class Stub extends Binder implements INetworkSynergyListener {
        /**
         * FIRST_CALL_TRANSACTION is the first code open to user methods; Proxy and Stub both use
         * this constant, so their codes agree.
         */
        public static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, "com.hihonor.networksynergy.INetworkSynergyListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any other code goes to Binder.onTransact.
            if (code != TRANSACTION_onEvent) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyListener");
            String key = data.readString();
            int event = data.readInt();
            int errorCode = data.readInt();
            onEvent(key, event, errorCode);
            reply.writeNoException();
            return true;
        }

        public static INetworkSynergyListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterfaceQueryLocalInterface = iBinder.queryLocalInterface("com.hihonor.networksynergy.INetworkSynergyListener");
            // A Stub in the same process is returned as is, so calls skip parceling; anything else
            // is wrapped in a Proxy.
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
                    // Flags 0 makes the call wait for the reply. readException rethrows an
                    // exception written by the receiver, and finally recycles both parcels on
                    // every path.
                    this.remote.transact(INetworkSynergyListener.Stub.TRANSACTION_onEvent, parcelObtain, parcelObtain2, 0);
                    parcelObtain2.readException();
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }
        }
    }
}
