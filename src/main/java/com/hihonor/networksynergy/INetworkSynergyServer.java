package com.hihonor.networksynergy;

import app.quavovik.NetworkSynergyUtils;
import app.quavovik.SynergyServer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public interface INetworkSynergyServer extends IInterface {
    void deInitService();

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
                        INetworkSynergyListener listener = INetworkSynergyListener.Stub.asInterface(data.readStrongBinder());
                        SynergyServer server = (SynergyServer) this;
                        if (!NetworkSynergyUtils.checkSignatures()) {
                            Log.e("NetworkSynergyServer", "checkSignatures fail");
                        } else {
                            synchronized (server.listenerLock) {
                                server.listeners.put(businessName, listener);
                            }
                            server.currentBusinessName = businessName;
                            Log.i("NetworkSynergyServer", "businessName: " + businessName);
                            if (server.activeSynergies.isEmpty()) {
                                server.prepareSynergy();
                                server.sendMessageDelayed(0, null, 15000L);
                            }
                        }
                        reply.writeNoException();
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 1: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        String businessName = data.readString();
                        boolean stopSynergy = this.stopSynergy(businessName);
                        reply.writeNoException();
                        reply.writeInt(stopSynergy ? 1 : 0);
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 2: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        boolean stopAllSynergy = this.stopAllSynergy();
                        reply.writeNoException();
                        reply.writeInt(stopAllSynergy ? 1 : 0);
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 3: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        String businessName = data.readString();
                        SynergyServer server = (SynergyServer) this;
                        boolean isSynergyStatus = false;
                        if (!NetworkSynergyUtils.checkSignatures()) {
                            Log.e("NetworkSynergyServer", "checkSignatures fail");
                        } else if (businessName != null && !businessName.isEmpty()) {
                            if (server.synergyStates.containsKey(businessName)
                                    && ((Integer) server.synergyStates.get(businessName)).intValue() == 0) {
                                isSynergyStatus = true;
                            }
                        } else {
                            Log.e("NetworkSynergyServer", "invalid param");
                        }
                        reply.writeNoException();
                        reply.writeInt(isSynergyStatus ? 1 : 0);
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 4: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        String businessName = data.readString();
                        SynergyServer server = (SynergyServer) this;
                        if (!NetworkSynergyUtils.checkSignatures()) {
                            Log.e("NetworkSynergyServer", "checkSignatures fail");
                        } else {
                            synchronized (server.listenerLock) {
                                server.listeners.remove(businessName);
                            }
                            server.onListenerRemoved();
                        }
                        reply.writeNoException();
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 5: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        this.deInitService();
                        reply.writeNoException();
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 6: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        int limit = data.readInt();
                        SynergyServer server = (SynergyServer) this;
                        if (!NetworkSynergyUtils.checkSignatures()) {
                            Log.e("NetworkSynergyServer", "checkSignatures fail");
                        } else if (limit <= 0) {
                            Log.e("NetworkSynergyServer", "invalid limitNmum " + limit);
                        } else {
                            server.connLimit = limit;
                            Log.i("NetworkSynergyServer", "setConnLimit: " + server.connLimit);
                        }
                        reply.writeNoException();
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 7: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        SynergyServer server = (SynergyServer) this;
                        int type = 2;
                        if (!NetworkSynergyUtils.checkSignatures()) {
                            Log.e("NetworkSynergyServer", "checkSignatures fail");
                            type = -1;
                        } else {
                            int networkType = server.networkType;
                            if (networkType == -1) {
                                if (!server.synergyConnected) {
                                    type = 1;
                                }
                            } else {
                                type = networkType;
                            }
                        }
                        reply.writeNoException();
                        reply.writeInt(type);
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 8: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        SynergyServer server = (SynergyServer) this;
                        int type = -1;
                        if (!NetworkSynergyUtils.checkSignatures()) {
                            Log.e("NetworkSynergyServer", "checkSignatures fail");
                        } else {
                            type = server.detailErrCode;
                        }
                        reply.writeNoException();
                        reply.writeInt(type);
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 9: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyServer");
                        int netType = data.readInt();
                        SynergyServer server = (SynergyServer) this;
                        int type = -1;
                        if (!NetworkSynergyUtils.checkSignatures()) {
                            Log.e("NetworkSynergyServer", "checkSignatures fail");
                        } else {
                            // flow in megabytes
                            long flow;
                            if (netType == 1) {
                                flow = (server.primaryFlowBytes.get() + server.readPrimaryFlowBytes()) / 1048576L;
                            } else if (netType == 2) {
                                flow = (server.secondaryFlowBytes.get() + server.readSecondaryFlowBytes()) / 1048576L;
                            } else {
                                flow = (server.primaryFlowBytes.get() + server.readPrimaryFlowBytes()
                                        + server.secondaryFlowBytes.get() + server.readSecondaryFlowBytes()) / 1048576L;
                            }
                            type = (int) flow;
                        }
                        reply.writeNoException();
                        reply.writeInt(type);
                        return true;
                    }

                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.hihonor.networksynergy.INetworkSynergyServer");
                return true;
            }
        }
    }
}
