/*
 * Defines the binder contract a client uses to drive the synergy server: register or drop a
 * listener per business name, stop one or all synergy, query status, network type, error detail
 * and flow per network type, set a connection limit, and shut the service down. The nested Stub
 * maps each transaction code to one of these calls. The codes run from FIRST_CALL_TRANSACTION to
 * nine past it in the order of the switch, which is not the declaration order, so a proxy must
 * follow the switch's numbering. Booleans cross the wire as an int.
 */
package com.hihonor.networksynergy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INetworkSynergyServer extends IInterface {
    void deInitService() throws RemoteException;

    int getDetailErrCode();

    int getFlowByNetType(int networkType);

    int getNetworkType();

    boolean isSynergyStatus(String businessName);

    void registerSynergyListener(String businessName, INetworkSynergyListener listener);

    void setConnLimit(int limitNum);

    boolean stopAllSynergy();

    boolean stopSynergy(String businessName);

    void unRegisterSynergyListener(String businessName);

    abstract class Stub extends Binder implements INetworkSynergyServer {
        public Stub() {
            // The same descriptor is enforced by every case below and returned for
            // INTERFACE_TRANSACTION; changing it in one place breaks every existing client.
            this.attachInterface(this, "com.hihonor.networksynergy.INetworkSynergyServer");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case FIRST_CALL_TRANSACTION: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        String businessName = data.readString();
                        // The raw binder is wrapped through the listener's Stub.asInterface so the
                        // server can call back into the client through the listener interface.
                        INetworkSynergyListener listener = INetworkSynergyListener.Stub.asInterface(data.readStrongBinder());
                        // Registration and unregistration are keyed by the same business name
                        // string, read first from the parcel.
                        this.registerSynergyListener(businessName, listener);
                        // Void calls still write the no-exception header, because the caller's
                        // readException expects it before any result.
                        reply.writeNoException();
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 1: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        String businessName = data.readString();
                        boolean stopSynergy = this.stopSynergy(businessName);
                        reply.writeNoException();
                        // true is sent as 1 and false as 0; the client must read it with readInt
                        // and compare against 0.
                        reply.writeInt(stopSynergy ? 1 : 0);
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 2: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        // Takes no arguments, so only the interface token is read from data.
                        boolean stopAllSynergy = this.stopAllSynergy();
                        reply.writeNoException();
                        reply.writeInt(stopAllSynergy ? 1 : 0);
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 3: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        String businessName = data.readString();
                        boolean isSynergyStatus = this.isSynergyStatus(businessName);
                        reply.writeNoException();
                        reply.writeInt(isSynergyStatus ? 1 : 0);
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 4: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        String businessName = data.readString();
                        // Only the business name is read; no listener binder is sent for removal.
                        this.unRegisterSynergyListener(businessName);
                        reply.writeNoException();
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 5: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        // This is the only method declared to throw RemoteException; a thrown one
                        // leaves onTransact before writeNoException runs.
                        this.deInitService();
                        reply.writeNoException();
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 6: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        // The int goes straight to setConnLimit; this layer applies no range
                        // check, so any limit rule belongs to the implementation.
                        int limit = data.readInt();
                        this.setConnLimit(limit);
                        reply.writeNoException();
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 7: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        int type = this.getNetworkType();
                        reply.writeNoException();
                        reply.writeInt(type);
                        return true;
                    }

                    // Despite the local name, this slot carries the detailed error code, not a
                    // network type.
                    case FIRST_CALL_TRANSACTION + 8: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        int type = this.getDetailErrCode();
                        reply.writeNoException();
                        reply.writeInt(type);
                        return true;
                    }

                    // Besides setConnLimit, the only call that reads an int argument; the
                    // requested network type selects which flow value comes back.
                    case FIRST_CALL_TRANSACTION + 9: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        int netType = data.readInt();
                        int type = this.getFlowByNetType(netType);
                        reply.writeNoException();
                        reply.writeInt(type);
                        return true;
                    }

                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Answers the framework's descriptor query with the string every other case
                // enforces.
                reply.writeString("com.hihonor.networksynergy.INetworkSynergyServer");
                return true;
            }
        }
    }
}
