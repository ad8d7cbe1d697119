/*
 * Declares a two-call binder interface and its server-side Stub: a subclass implements getService
 * and getVersion, and onTransact reads each incoming Parcel, checks the interface token, calls the
 * matching method and writes a no-exception header followed by the result. The descriptor string
 * passed to attachInterface, checked by enforceInterface and returned for INTERFACE_TRANSACTION
 * must be the same in all places for callers to match.
 */
package com.hihonor.networksynergy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INetworkSynergyManager extends IInterface {
    int getVersion();
    IBinder getService(String name);

    abstract class Stub extends Binder implements INetworkSynergyManager {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object directly to
            // callers in the same process instead of a proxy.
            this.attachInterface(this, "com.hihonor.networksynergy.INetworkSynergyManager");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    // Transaction codes are positional: FIRST_CALL_TRANSACTION is getService and
                    // the next code is getVersion, so a client proxy must use the same numbering.
                    case FIRST_CALL_TRANSACTION: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyManager");
                        String name = data.readString();
                        IBinder result = this.getService(name);
                        reply.writeNoException();
                        reply.writeStrongBinder(result);
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 1: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyManager");
                        int version = this.getVersion();
                        reply.writeNoException();
                        reply.writeInt(version);
                        return true;
                    }

                    default:
                        // Unknown codes go to Binder.onTransact, which returns false for codes it
                        // does not handle.
                        return super.onTransact(code, data, reply, flags);
                }
            }
            reply.writeString("com.hihonor.networksynergy.INetworkSynergyManager");
            return true;
        }


    }

}
