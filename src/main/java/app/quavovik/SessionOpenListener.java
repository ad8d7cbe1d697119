package app.quavovik;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import app.channel.listener.SessionCallback;
import app.channel.listener.SessionImpl;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network-synergy service's session callback (NetworkSynergyService hands it to
 * SessionFacade.createSessionServer). The bodies below are the client and server branches that
 * stood in SessionImpl.handleCommand, NearbyInterface.ChannelListener.acceptChannelST and
 * IChannelListener transactions 32 and 33, moved here unchanged so that the data-bus session code
 * builds without NetworkSynergyClient and SynergyServer. This file stays out of the build until
 * those two are built; onSessionOpened and onSessionClosed are still to be written from the
 * handler messages they send (gap list synergy-channels.md, SessionOpenListener).
 */
public final class SessionOpenListener implements SessionCallback {
    private final NetworkSynergyManagerImpl owner;

    public SessionOpenListener(NetworkSynergyManagerImpl owner) {
        this.owner = owner;
    }

    public NetworkSynergyManagerImpl getOwner() {
        return owner;
    }

    @Override
    public void onSessionOpened(SessionImpl session) {
    }

    @Override
    public void onSessionClosed(SessionImpl session) {
    }

    @Override
    public void onCommandReceived(SessionImpl session, byte[] newData) {
        // The client and server sides read different keys.
        if (owner.isClient) {
            NetworkSynergyClient client = NetworkSynergyClient.getInstance();
            try {
                // Decoded with the platform default charset, so the sender must encode the
                // text the same way.
                String cmd = new String(newData, Charset.defaultCharset());
                Log.i("NetworkSynergyClient", "CommandReceived cmd: ".concat(cmd));
                JSONObject object = new JSONObject(cmd);
                // A missing NOTIFY_TYPE becomes -1, which sends the message to the CMD_TYPE
                // check. Only CMD_TYPE 0 acts there; other values are dropped without a log.
                int notifyType;
                if (object.has("NOTIFY_TYPE")) {
                    notifyType = object.getInt("NOTIFY_TYPE");
                } else {
                    notifyType = -1;
                }
                if (notifyType == -1 && object.has("CMD_TYPE")) {
                    if (object.getInt("CMD_TYPE") == 0) {
                        client.postEvent(5);
                    }
                } else if (notifyType == 1) {
                    client.onNotifyTypeOne(object);
                } else if (notifyType == 2) {
                    client.onNotifyTypeTwo(object);
                } else if (notifyType == 3) {
                    client.onNotifyTypeThree(object);
                } else if (notifyType == 4) {
                    if (object.has("NETWORKTYPE")) {
                        int networkType = object.getInt("NETWORKTYPE");
                        // Message 11 carries the network type in both arg1 and arg2.
                        Message message = Message.obtain();
                        message.what = 11;
                        message.arg1 = networkType;
                        message.arg2 = networkType;
                        client.sendMessage(message);
                    }
                } else if (notifyType == 5) {
                    client.onNotifyTypeFive(object);
                } else {
                    // Also reached when both NOTIFY_TYPE and CMD_TYPE are absent.
                    Log.e("NetworkSynergyClient", "Illegal msg");
                }
            } catch (JSONException e) {
                Log.e("NetworkSynergyClient", "commandReceived throw: " + e.getMessage());
            }
        } else {
            SynergyServer server = SynergyServer.getInstance();
            // The server keys its per-peer state by device id. A command from a session
            // without one cannot be attributed, so the session is closed with an error
            // instead.
            String peerDevId = session.getPeerDeviceId();
            if (peerDevId != null && !peerDevId.isEmpty()) {
                try {
                    String cmd = new String(newData, Charset.defaultCharset());
                    Log.i("NetworkSynergyServer", "commandReceived server: ".concat(cmd));
                    JSONObject object = new JSONObject(cmd);
                    // CMD_TYPE takes precedence. A message that carries both CMD_TYPE and
                    // NOTIFY_TYPE is handled as a command.
                    if (object.has("CMD_TYPE")) {
                        int cmdType = object.getInt("CMD_TYPE");
                        if (cmdType == 0) {
                            Log.i("NetworkSynergyServer", "stop connect");
                            server.sendPeerMessage(5, peerDevId);
                        } else if (cmdType == 1) {
                            int peerVersion;
                            if (object.has("VERSION")) {
                                peerVersion = object.getInt("VERSION");
                                server.peerVersions.put(peerDevId, peerVersion);
                            } else {
                                // Without VERSION, nothing is written to peerVersions, so any
                                // earlier value for this peer stays.
                                peerVersion = -1;
                            }
                            Log.i("NetworkSynergyServer", "peerVersion : " + peerVersion);
                            boolean invalidNetSuccess;
                            // INVALID_NET_SUCCESS_FLAG is honoured only from peers at version
                            // 2 or later. Older peers are always recorded as false.
                            if (peerVersion >= 2) {
                                if (object.has("INVALID_NET_SUCCESS_FLAG")) {
                                    invalidNetSuccess = object.getBoolean("INVALID_NET_SUCCESS_FLAG");
                                } else {
                                    Log.e("NetworkSynergyServer", "no invalid_net_success_flag");
                                    invalidNetSuccess = false;
                                }
                            } else {
                                invalidNetSuccess = false;
                            }
                            // Written for every cmdType 1 message, overwriting this peer's
                            // previous flag.
                            server.invalidNetSuccessFlags.put(peerDevId, invalidNetSuccess);
                            if (object.has("NETWORKTYPE")) {
                                object.getInt("NETWORKTYPE");
                            }
                            // retryCount is a single server field, not a per-peer one, so any
                            // peer's cmdType 1 resets it.
                            server.retryCount = 0;
                            server.sendPeerMessage(2, peerDevId);
                        } else if (cmdType == 2) {
                            server.sendPeerMessage(4, peerDevId);
                        } else if (cmdType == 3) {
                            server.sendPeerMessage(11, peerDevId);
                        } else if (cmdType == 4) {
                            server.sendPeerMessage(15, peerDevId);
                        } else {
                            Log.e("NetworkSynergyServer", "Illegal msg");
                        }
                    } else if (object.has("NOTIFY_TYPE") && object.has("ERRCODE")) {
                        int errorCode = object.getInt("ERRCODE");
                        // Only codes 0 and 384100101 are forwarded to the server handler as
                        // message 10. 382200601 is only stored per peer, and any other code is
                        // ignored.
                        if (errorCode == 0 || errorCode == 384100101) {
                            Message message = Message.obtain();
                            message.what = 10;
                            message.obj = peerDevId;
                            message.arg1 = errorCode;
                            // The handler is read and used under handlerLock. This keeps the
                            // null check and the send together relative to code that changes
                            // the handler under the same lock.
                            synchronized (server.handlerLock) {
                                Handler handler = server.handler;
                                if (handler != null) {
                                    handler.sendMessage(message);
                                }
                            }
                        } else if (errorCode == 382200601) {
                            server.peerErrorCodes.put(peerDevId, errorCode);
                        }
                    } else {
                        Log.e("NetworkSynergyServer", "Illegal msg");
                    }
                } catch (JSONException e) {
                    Log.e("NetworkSynergyServer", "JSONObject throw: " + e.getMessage());
                }
            } else {
                Log.e("NetworkSynergyServer", "invalid peerDevId");
                server.closeSessionWithError(session, 381200111);
            }
        }
            }
        }
    }

    @Override
    public void onSessionReconnected(SessionImpl session) {
        // Client and server owners each get their own reconnect notification.
        if (owner.isClient) {
            NetworkSynergyClient networkSynergyClient = NetworkSynergyClient.getInstance();
            Log.i("NetworkSynergyClient", "onSessionReconnected");
            networkSynergyClient.session = session;
            networkSynergyClient.sendHandlerMessage(12);
        } else {
            SynergyServer synergyServer = SynergyServer.getInstance();
            Log.i("NetworkSynergyServer", "onSessionReconnected");
            String peerDevId = session.getPeerDeviceId();
            if (peerDevId == null) {
        synergyServer.sendErrorToSession(session, 381200153);
        Log.e("NetworkSynergyServer", "peerDevId is null");
            } else if (session != synergyServer.peers.get(peerDevId)) {
        Log.e("NetworkSynergyServer", "Not currently active session");
            } else {
        synergyServer.sendHandlerMessage(13, peerDevId);
            }
        }
    }

    @Override
    public void onSessionReconnecting(SessionImpl session, int _arg0) {
        if (owner.isClient) {
            NetworkSynergyClient ins = NetworkSynergyClient.getInstance();
            Log.i("NetworkSynergyClient", "onSessionReconnecting: errCode: " + _arg0);
            ins.borrowManager.release(ins.borrowTarget);
            ins.startTime = SystemClock.elapsedRealtime();
            ins.connType = 2;
            ins.onEvent(7, ErrorCodeMapper.toServerCode(_arg0), _arg0);
        } else {
            SynergyServer ins = SynergyServer.getInstance();
            if (session.getPeerDeviceId() == null) {
        Log.e("NetworkSynergyServer", "peerDevId is null");
            } else {
        Log.i("NetworkSynergyServer", "onSessionReconnecting errCode: " + _arg0);
        String devid = session.getPeerDeviceId();
        ins.notifyEvent(7, ErrorCodeMapper.toServerCode(_arg0), _arg0, devid);
            }
        }
    }

    @Override
    public void onSessionReconnectFailed(SessionImpl session, int _arg0) {
        // error codes above 1000000 carry an offset of 1000000
        int errorCode = _arg0;
        if (_arg0 > 1000000) {
            errorCode = _arg0 - 1000000;
        }
        if (owner.isClient) {
            NetworkSynergyClient ins = NetworkSynergyClient.getInstance();
            Log.i("NetworkSynergyClient", "onSessionReconnectFailed errCode: " + _arg0);
            ins.onEvent(8, ErrorCodeMapper.toClientCode(errorCode), _arg0);
            ins.reportFlowStat(_arg0);
            ins.reportSessionError(_arg0);
        } else {
            SynergyServer ins = SynergyServer.getInstance();
            Log.i("NetworkSynergyServer", "onSessionReconnectFailed errCode: " + _arg0);
            String devid = session.getPeerDeviceId();
            if (devid == null) {
        Log.e("NetworkSynergyServer", "peerDevId is null");
            } else if (session != ins.sessions.get(devid)) {
        Log.e("NetworkSynergyServer", "Not currently active session");
            } else {
        ins.notifyEvent(8, ErrorCodeMapper.toClientCode(errorCode), _arg0, devid);
            }
        }
    }
}
