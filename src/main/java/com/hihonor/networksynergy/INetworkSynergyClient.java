/*
 * Declares a Binder interface and the abstract Stub that serves it on the receiving side.
 * onTransact maps each transaction code from 1 to 13 to one method. For each code it checks the
 * interface token, reads the arguments in a fixed order, calls the method, and then writes a
 * no-exception marker followed by any result. Codes do not follow declaration order, so a caller
 * must use the numbers in onTransact rather than the position of a method here.
 */
package com.hihonor.networksynergy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INetworkSynergyClient extends IInterface {

    /**
     * Served by code 1. The listener arrives as a binder and is wrapped by
     * INetworkSynergyListener.Stub.asInterface, which gives the local object in-process, a Proxy
     * otherwise, and null for a null binder.
     */
    void registerSynergyListener(String key, INetworkSynergyListener listener);

    void unRegisterSynergyListener(String key);

    /**
     * Served by code 9, where any nonzero int from the caller becomes true.
     */
    void setInvalidNetSuccessFlag(boolean flag);

    int getNetworkType();

    /**
     * Served by code 2, with arguments read as string, int, string, int; the boolean result
     * travels as 1 or 0.
     */
    boolean startSynergyConnect(String name, int type, String info, int mode);

    boolean disconnectSynergy();

    boolean isSynergyStatus();

    String getConsumeFlow();

    int getRelayNode();

    /**
     * Served by code 10, which reads the same four arguments as code 2 followed by an int flag. A
     * zero flag passes null for the attribute, and a nonzero flag reads it with
     * NetworkSynergyAttr.CREATOR. The int result is written back unchanged.
     */
    int startNewSynergyConnect(String name, int type, String info, int mode, NetworkSynergyAttr networkSynergyAttr);

    int getDetailErrCode();

    /**
     * Served by code 13, the only one whose reply is a long; getFlowByNetType below is code 12 and
     * replies with an int.
     */
    long getTrafficByNetType(int type);

    int getFlowByNetType(int type);

    public abstract static class Stub extends Binder implements INetworkSynergyClient {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object in the same
            // process, so asInterface-style lookups skip marshalling.
            attachInterface(this, "com.hihonor.networksynergy.INetworkSynergyClient");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the same string that each numbered
                // case enforces.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.hihonor.networksynergy.INetworkSynergyClient");
                    return true;
                case 1: {
                    // enforceInterface rejects a parcel whose token differs from this descriptor
                    // before any argument is read.
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    String key = data.readString();
                    INetworkSynergyListener listener = INetworkSynergyListener.Stub.asInterface(data.readStrongBinder());
                    registerSynergyListener(key, listener);
                    // In each numbered case writeNoException goes first, so the caller's
                    // readException is read before any result value.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    String name = data.readString();
                    int type = data.readInt();
                    String info = data.readString();
                    int mode = data.readInt();
                    boolean zStartSynergyConnect = startSynergyConnect(name, type, info, mode);
                    reply.writeNoException();
                    reply.writeInt(zStartSynergyConnect ? 1 : 0);
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    // Codes 3 and 4 take no arguments beyond the token and return a boolean as 1
                    // or 0.
                    boolean zDisconnectSynergy = disconnectSynergy();
                    reply.writeNoException();
                    reply.writeInt(zDisconnectSynergy ? 1 : 0);
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    boolean zIsSynergyStatus = isSynergyStatus();
                    reply.writeNoException();
                    reply.writeInt(zIsSynergyStatus ? 1 : 0);
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    String consumeFlow = getConsumeFlow();
                    reply.writeNoException();
                    reply.writeString(consumeFlow);
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    String key = data.readString();
                    // Code 6 writes no result, only the no-exception marker.
                    unRegisterSynergyListener(key);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    // Codes 7, 8 and 11 likewise take no arguments and return an int.
                    int relayNode = getRelayNode();
                    reply.writeNoException();
                    reply.writeInt(relayNode);
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    int networkType = getNetworkType();
                    reply.writeNoException();
                    reply.writeInt(networkType);
                    return true;
                }
                case 9: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    boolean success = true;
                    if (data.readInt() == 0) {
                        success = false;
                    }
                    setInvalidNetSuccessFlag(success);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    String name = data.readString();
                    int type = data.readInt();
                    String info = data.readString();
                    int mode = data.readInt();
                    NetworkSynergyAttr create;
                    if (data.readInt() != 0) {
                        create = NetworkSynergyAttr.CREATOR.createFromParcel(data);
                    } else {
                        create = null;
                    }
                    int newSynergyConnect = startNewSynergyConnect(name, type, info, mode, create);
                    reply.writeNoException();
                    reply.writeInt(newSynergyConnect);
                    return true;
                }
                case 11: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    int detailErrCode = getDetailErrCode();
                    reply.writeNoException();
                    reply.writeInt(detailErrCode);
                    return true;
                }
                case 12: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    int netType = data.readInt();
                    int flow = getFlowByNetType(netType);
                    reply.writeNoException();
                    reply.writeInt(flow);
                    return true;
                }
                case 13: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    int netType = data.readInt();
                    long throughPut = getTrafficByNetType(netType);
                    reply.writeNoException();
                    reply.writeLong(throughPut);
                    return true;
                }
                default:
                    // Unknown codes go to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
