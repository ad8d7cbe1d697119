package com.hihonor.networksynergy;

import app.quavovik.NetworkSynergyClient;
import app.quavovik.NetworkSynergyUtils;
import app.quavovik.PeerEndpoint;

import android.net.TrafficStats;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import app.channel.listener.NetSessionApi;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public interface INetworkSynergyClient extends IInterface {

    void registerSynergyListener(String key, INetworkSynergyListener listener);

    void unRegisterSynergyListener(String key);

    void setInvalidNetSuccessFlag(boolean flag);

    int getNetworkType();

    boolean startSynergyConnect(String name, int type, String info, int mode);

    boolean disconnectSynergy();

    boolean isSynergyStatus();

    String getConsumeFlow();

    int getRelayNode();

    int startNewSynergyConnect(String name, int type, String info, int mode, NetworkSynergyAttr networkSynergyAttr);

    int getDetailErrCode();

    long getTrafficByNetType(int type);

    int getFlowByNetType(int type);

    public abstract static class Stub extends Binder implements INetworkSynergyClient {

        public Stub() {
            attachInterface(this, "com.hihonor.networksynergy.INetworkSynergyClient");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.hihonor.networksynergy.INetworkSynergyClient");
                    return true;
                case 1: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    String key = data.readString();
                    INetworkSynergyListener listener = INetworkSynergyListener.Stub.asInterface(data.readStrongBinder());
                    NetworkSynergyClient client = (NetworkSynergyClient) this;
                    if (!NetworkSynergyUtils.checkSignatures()) {
                        Log.e("NetworkSynergyClient", "checkSignatures fail");
                    } else if (listener == null) {
                        Log.e("NetworkSynergyClient", "invalid param");
                    } else {
                        Log.i("NetworkSynergyClient", "registerSynergyListener");
                        synchronized (client.listenerLock) {
                            client.listeners.put(key, listener);
                        }
                        Log.i("NetworkSynergyClient", "startClientHandle");
                        client.handlerThread = new HandlerThread("NetworkSynergyUtils");
                        client.handlerThread.start();
                        synchronized (client.handlerLock) {
                            Looper looper = client.handlerThread.getLooper();
                            if (looper == null) {
                                Log.e("NetworkSynergyClient", "looper is null");
                            } else {
                                client.clientHandler = client.new ClientHandler(looper);
                            }
                        }
                    }
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    String name = data.readString();
                    int type = data.readInt();
                    String info = data.readString();
                    int mode = data.readInt();
                    boolean zStartSynergyConnect = ((NetworkSynergyClient) this).startConnect(name, type, info, mode, null) == 0;
                    reply.writeNoException();
                    reply.writeInt(zStartSynergyConnect ? 1 : 0);
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    NetworkSynergyClient client = (NetworkSynergyClient) this;
                    boolean zDisconnectSynergy = false;
                    Log.i("NetworkSynergyClient", "disConnectSharing");
                    if (!NetworkSynergyUtils.checkSignatures()) {
                        Log.e("NetworkSynergyClient", "checkSignatures fail");
                    } else if (client.p2pSession == null) {
                        Log.e("NetworkSynergyClient", "invalid session");
                    } else {
                        byte[] command = NetworkSynergyUtils.buildCommand(0);
                        if (client.p2pSession.isAlive() && command != null) {
                            client.p2pSession.send(command);
                            client.sendDelayedMessage(4, 100L);
                        } else {
                            Log.i("NetworkSynergyClient", "p2p session is not alive");
                        }
                        zDisconnectSynergy = true;
                    }
                    reply.writeNoException();
                    reply.writeInt(zDisconnectSynergy ? 1 : 0);
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    NetworkSynergyClient client = (NetworkSynergyClient) this;
                    boolean zIsSynergyStatus = false;
                    Log.i("NetworkSynergyClient", "isSynergyStatus");
                    if (!NetworkSynergyUtils.checkSignatures()) {
                        Log.e("NetworkSynergyClient", "checkSignatures fail");
                    } else {
                        PeerEndpoint endpoint = client.peerEndpoint;
                        if (endpoint != null && client.stateTracker.getState(endpoint) == 5) {
                            zIsSynergyStatus = true;
                        }
                    }
                    reply.writeNoException();
                    reply.writeInt(zIsSynergyStatus ? 1 : 0);
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    NetworkSynergyClient client = (NetworkSynergyClient) this;
                    String consumeFlow = "";
                    if (!NetworkSynergyUtils.checkSignatures()) {
                        Log.e("NetworkSynergyClient", "checkSignatures fail");
                    } else if (client.flowSemaphore == null) {
                        Log.e("NetworkSynergyClient", "semaphore is null");
                    } else {
                        NetSessionApi session = client.p2pSession;
                        if (session == null) {
                            Log.e("NetworkSynergyClient", "no session");
                        } else if (!session.isAlive()) {
                            Log.e("NetworkSynergyClient", "session is not alive");
                        } else {
                            byte[] command = NetworkSynergyUtils.buildCommand(2);
                            if (command == null) {
                                Log.e("NetworkSynergyClient", "flowCmd is null");
                            } else {
                                client.p2pSession.send(command);
                                try {
                                    if (client.flowSemaphore.tryAcquire(1000L, TimeUnit.MILLISECONDS)) {
                                        Log.i("NetworkSynergyClient", "flow:" + client.consumeFlow);
                                        consumeFlow = client.consumeFlow;
                                    } else {
                                        Log.e("NetworkSynergyClient", "getConsumeFlow timeout");
                                    }
                                } catch (InterruptedException e) {
                                    Log.e("NetworkSynergyClient", "tryAcquire throw: " + e.getMessage());
                                }
                            }
                        }
                    }
                    reply.writeNoException();
                    reply.writeString(consumeFlow);
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    String key = data.readString();
                    NetworkSynergyClient client = (NetworkSynergyClient) this;
                    if (!NetworkSynergyUtils.checkSignatures()) {
                        Log.e("NetworkSynergyClient", "checkSignatures fail");
                    } else if (key != null && !key.isEmpty()) {
                        synchronized (client.listenerLock) {
                            client.listeners.remove(key);
                        }
                        Log.i("NetworkSynergyClient", "stopClientHandler");
                        if (client.handlerThread == null) {
                            Log.e("NetworkSynergyClient", "alread stop client handle");
                        } else {
                            synchronized (client.handlerLock) {
                                client.clientHandler = null;
                            }
                            client.handlerThread.quit();
                        }
                    } else {
                        Log.e("NetworkSynergyClient", "invalid param");
                    }
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    NetworkSynergyClient client = (NetworkSynergyClient) this;
                    int relayNode = 0;
                    if (!NetworkSynergyUtils.checkSignatures()) {
                        Log.e("NetworkSynergyClient", "checkSignatures fail");
                        relayNode = -1;
                    } else {
                        NetSessionApi session = client.p2pSession;
                        if (session != null && session.isAlive()) {
                            String peerIp = client.p2pSession.getPeerIp();
                            String myIp = client.p2pSession.getLocalIp();
                            if (peerIp == null) {
                                Log.e("NetworkSynergyClient", "peer Ip is invalid");
                                relayNode = -1;
                            } else if (myIp == null) {
                                Log.e("NetworkSynergyClient", "myip is invalid");
                                relayNode = -1;
                            } else {
                                String[] peerParts = peerIp.split("\\.");
                                if (peerParts.length != 4) {
                                    Log.e("NetworkSynergyClient", "Illegal peerIp address");
                                    relayNode = -1;
                                } else {
                                    String[] myParts = myIp.split("\\.");
                                    if (myParts.length == 4) {
                                        if (!peerParts[3].equals("1") && !myParts[3].equals("1")) {
                                            relayNode = 1;
                                        } else {
                                            Log.i("NetworkSynergyClient", "is not relay node");
                                        }
                                    } else {
                                        Log.e("NetworkSynergyClient", "Illegal myIp address");
                                        relayNode = -1;
                                    }
                                }
                            }
                        } else {
                            Log.e("NetworkSynergyClient", "p2pSession is invalid");
                            relayNode = -1;
                        }
                    }
                    reply.writeNoException();
                    reply.writeInt(relayNode);
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    NetworkSynergyClient client = (NetworkSynergyClient) this;
                    int networkType = 2;
                    if (!NetworkSynergyUtils.checkSignatures()) {
                        Log.e("NetworkSynergyClient", "checkSignatures fail");
                        networkType = -1;
                    } else {
                        int currentType = client.networkType;
                        if (currentType == -1) {
                            if (!client.secondaryNetActive) {
                                networkType = 1;
                            }
                        } else {
                            networkType = currentType;
                        }
                    }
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
                    NetworkSynergyClient client = (NetworkSynergyClient) this;
                    if (!NetworkSynergyUtils.checkSignatures()) {
                        Log.e("NetworkSynergyClient", "checkSignatures fail");
                    } else {
                        Log.i("NetworkSynergyClient", "setInvalidNetSuccessFlag: " + success);
                        client.invalidNetSuccessFlag = success;
                    }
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
                    int newSynergyConnect = ((NetworkSynergyClient) this).startConnect(name, type, info, mode, create);
                    reply.writeNoException();
                    reply.writeInt(newSynergyConnect);
                    return true;
                }
                case 11: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    NetworkSynergyClient client = (NetworkSynergyClient) this;
                    int detailErrCode = -1;
                    if (!NetworkSynergyUtils.checkSignatures()) {
                        Log.e("NetworkSynergyClient", "checkSignatures fail");
                    } else {
                        detailErrCode = client.detailErrCode;
                    }
                    reply.writeNoException();
                    reply.writeInt(detailErrCode);
                    return true;
                }
                case 12: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    int netType = data.readInt();
                    NetworkSynergyClient client = (NetworkSynergyClient) this;
                    int flow = -1;
                    if (!NetworkSynergyUtils.checkSignatures()) {
                        Log.e("NetworkSynergyClient", "checkSignatures fail");
                    } else if (client.peerVersion < 3) {
                        Log.e("NetworkSynergyClient", "peer not support: " + client.peerVersion);
                        flow = -2;
                    } else if (client.extraDataSemaphore == null) {
                        Log.e("NetworkSynergyClient", "semaphore is null");
                    } else {
                        NetSessionApi session = client.p2pSession;
                        if (session != null && session.isAlive()) {
                            byte[] command = NetworkSynergyUtils.buildCommand(4);
                            if (command == null) {
                                Log.e("NetworkSynergyClient", "getExtraData is null");
                            } else {
                                client.p2pSession.send(command);
                                try {
                                    if (!client.extraDataSemaphore.tryAcquire(1000L, TimeUnit.MILLISECONDS)) {
                                        Log.e("NetworkSynergyClient", "getAllTypeFlow timeout");
                                    }
                                    if (netType == 1) {
                                        flow = client.firstTypeFlow;
                                    } else if (netType == 2) {
                                        flow = client.secondTypeFlow;
                                    } else {
                                        flow = client.firstTypeFlow + client.secondTypeFlow;
                                    }
                                } catch (InterruptedException e) {
                                    Log.e("NetworkSynergyClient", "tryAcquire throw: " + e.getMessage());
                                }
                            }
                        } else {
                            Log.e("NetworkSynergyClient", "session is invalid");
                        }
                    }
                    reply.writeNoException();
                    reply.writeInt(flow);
                    return true;
                }
                case 13: {
                    data.enforceInterface("com.hihonor.networksynergy.INetworkSynergyClient");
                    data.readInt();
                    NetworkSynergyClient client = (NetworkSynergyClient) this;
                    long throughPut = -1L;
                    if (!NetworkSynergyUtils.checkSignatures()) {
                        Log.e("NetworkSynergyClient", "checkSignatures fail");
                    } else {
                        NetSessionApi session = client.p2pSession;
                        if (session != null && session.isAlive()) {
                            String localName = client.localP2pName;
                            if (localName != null && !localName.isEmpty()) {
                                Log.i("NetworkSynergyClient", "localP2pName: " + client.localP2pName);
                                new TrafficStats();
                                String stats = client.p2pSession.getTrafficStats();
                                if (stats != null && !stats.isEmpty()) {
                                    try {
                                        JSONObject object = new JSONObject(stats);
                                        client.sessionBytes = object.getLong("SendBytes") + object.getLong("RecvBytes");
                                    } catch (JSONException e) {
                                        reply.writeNoException();
                                        reply.writeLong(-1L);
                                        return true;
                                    }
                                    long rxBytes = TrafficStats.getRxBytes(client.localP2pName);
                                    long ifaceBytes = TrafficStats.getTxBytes(client.localP2pName) + rxBytes;
                                    throughPut = 0L;
                                    // Interface traffic since the first sample, minus the session's own traffic
                                    if (client.baseIfaceBytes != 0L && client.baseSessionBytes != 0L) {
                                        throughPut = ifaceBytes - client.baseIfaceBytes
                                                - (client.sessionBytes - client.baseSessionBytes);
                                        if (throughPut < 0L) {
                                            throughPut = client.lastThroughPut;
                                        } else {
                                            client.lastThroughPut = throughPut;
                                        }
                                    } else {
                                        client.baseIfaceBytes = ifaceBytes;
                                        client.baseSessionBytes = client.sessionBytes;
                                    }
                                } else {
                                    Log.e("NetworkSynergyClient", "getThroughPut error");
                                    throughPut = -2L;
                                }
                            } else {
                                Log.e("NetworkSynergyClient", "invalid localP2pName");
                            }
                        } else {
                            Log.e("NetworkSynergyClient", "session is invalid");
                        }
                    }
                    reply.writeNoException();
                    reply.writeLong(throughPut);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
