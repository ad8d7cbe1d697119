package com.hihonor.networksynergy;

import app.quavovik.NetworkSynergyClient;
import app.quavovik.NetworkSynergyManagerImpl;
import app.quavovik.NetworkSynergyUtils;
import app.quavovik.SynergyServer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public interface INetworkSynergyManager extends IInterface {
    int getVersion();
    IBinder getService(String name);

    abstract class Stub extends Binder implements INetworkSynergyManager {
        public Stub() {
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
                    case FIRST_CALL_TRANSACTION: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyManager");
                        String name = data.readString();
                        NetworkSynergyManagerImpl manager = (NetworkSynergyManagerImpl) this;
                        IBinder result = null;
                        if (!NetworkSynergyUtils.checkSignatures()) {
                            Log.e("NetworkSynergyManager", "checkSignatures fail");
                        } else if ("INetworkSynergyServer".equals(name)) {
                            if (SynergyServer.getInstance() != null) {
                                Log.i("NetworkSynergyManager", "NetworkSynergyServer");
                                manager.isClient = false;
                                result = SynergyServer.getInstance();
                            }
                        } else if ("INetworkSynergyClient".equals(name) && NetworkSynergyClient.getInstance() != null) {
                            Log.i("NetworkSynergyManager", "NetworkSynergyClient");
                            manager.isClient = true;
                            result = NetworkSynergyClient.getInstance();
                        }
                        reply.writeNoException();
                        reply.writeStrongBinder(result);
                        return true;
                    }

                    case FIRST_CALL_TRANSACTION + 1: {
                        data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyManager");
                        int version;
                        if (!NetworkSynergyUtils.checkSignatures()) {
                            Log.e("NetworkSynergyManager", "checkSignatures fail");
                            version = -1;
                        } else {
                            Log.i("NetworkSynergyManager", "getVersion: 6");
                            version = 6;
                        }
                        reply.writeNoException();
                        reply.writeInt(version);
                        return true;
                    }

                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
            reply.writeString("com.hihonor.networksynergy.INetworkSynergyManager");
            return true;
        }


    }

}
