/*
 * Routes each bus session event and each peer command to one of two singletons, chosen by
 * owner.isClient on every call: NetworkSynergyClient when this process borrows, SynergyServer when
 * it shares. The client side mostly records session state and posts numbered messages or calls the
 * client's handle methods. The server side keys everything by the peer's device id and, except
 * when a session opens or a command arrives, acts only if the session is the one stored for that
 * peer in server.sessions. Reconnect reasons are turned into outer codes through ErrorCodeMapper
 * before they reach listeners.
 */
package app.quavovik;

import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import app.channel.listener.SessionCallback;
import app.channel.listener.SessionImpl;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session server's owner: hands the bus's session events and the peer's commands to the side
 * this process plays (NetworkSynergyManagerImpl.isClient), the borrowing client or the sharing
 * server.
 */
public final class SessionOpenListener implements SessionCallback {
    /**
     * Read only for its isClient flag, so one listener serves whichever side the owner currently
     * plays.
     */
    private final NetworkSynergyManagerImpl owner;

    public SessionOpenListener(NetworkSynergyManagerImpl owner) {
        this.owner = owner;
    }

    /**
     * Client: the session to the sharing peer is up; the handshake (message 9) and the lease
     * (message 6) start. Server: a borrowing peer connected; past the connection limit its
     * session is closed again (message 1), otherwise its lease starts (message 7).
     */
    @Override
    public void onSessionOpened(SessionImpl session) {
        if (owner.isClient) {
            NetworkSynergyClient client = NetworkSynergyClient.getInstance();
            Log.i("NetworkSynergyClient", "onSessionOpened");
            // The new session and its open time are stored on the client before messages 9 and 6
            // are posted.
            client.session = session;
            client.connectTime = SystemClock.elapsedRealtime();
            client.sendWhatMessage(9);
            client.sendWhatMessage(6);
            return;
        }
        SynergyServer server = SynergyServer.getInstance();
        String peerDevId = session.getPeerDeviceId();
        Log.i("NetworkSynergyServer", "onSessionOpened");
        // A missing or empty id returns without storing the session and without sending an error
        // back, unlike the command path, which answers with 381200111.
        if (peerDevId == null || peerDevId.isEmpty()) {
            Log.e("NetworkSynergyServer", "invalid peerDevId");
            return;
        }
        // The server's handler is started before any message is posted to it.
        server.startServerHandler();
        // The session is stored before the limit check, so the count includes the newcomer: with
        // connLimit 2 and two peers stored, a third peer makes size 3 > 2 and gets message 1. A
        // peer reopening under the same id replaces its entry and does not raise the size.
        server.sessions.put(peerDevId, session);
        if (server.sessions.size() > server.connLimit) {
            Log.e("NetworkSynergyServer", "over connLimit " + server.connLimit);
            server.sendHandlerMessage(1, peerDevId);
            return;
        }
        server.sendHandlerMessage(7, peerDevId);
    }

    /**
     * Client: message 2 reports the close. Server: message 3, with the session's close code, for
     * the peer's current session only.
     */
    @Override
    public void onSessionClosed(SessionImpl session) {
        if (owner.isClient) {
            NetworkSynergyClient.getInstance().sendWhatMessage(2);
            return;
        }
        SynergyServer server = SynergyServer.getInstance();
        String peerDevId = session.getPeerDeviceId();
        // A session that is no longer the stored one for its peer, such as one replaced by a later
        // open, is ignored, so its late close cannot end the peer's current session.
        if (peerDevId == null || session != server.sessions.get(peerDevId)) {
            Log.e("NetworkSynergyServer", "Not currently active session");
            return;
        }
        server.sendHandlerMessage(3, peerDevId, session.getErrorCode());
    }

    @Override
    public void onSessionReconnected(SessionImpl session) {
        if (owner.isClient) {
            NetworkSynergyClient networkSynergyClient = NetworkSynergyClient.getInstance();
            Log.i("NetworkSynergyClient", "onSessionReconnected");
            networkSynergyClient.session = session;
            networkSynergyClient.sendWhatMessage(12);
        } else {
            SynergyServer synergyServer = SynergyServer.getInstance();
            Log.i("NetworkSynergyServer", "onSessionReconnected");
            String peerDevId = session.getPeerDeviceId();
            if (peerDevId == null) {
                // Only this handler answers a null peer id on the session itself; 381200153 starts
                // with 381, which isNetworkError treats as a set-up failure.
                synergyServer.sendErrorToSession(session, 381200153);
                Log.e("NetworkSynergyServer", "peerDevId is null");
            } else if (session != synergyServer.sessions.get(peerDevId)) {
                Log.e("NetworkSynergyServer", "Not currently active session");
            } else {
                synergyServer.sendHandlerMessage(13, peerDevId);
            }
        }
    }

    @Override
    public void onSessionReconnecting(SessionImpl session, int errCode) {
        if (owner.isClient) {
            NetworkSynergyClient ins = NetworkSynergyClient.getInstance();
            Log.i("NetworkSynergyClient", "onSessionReconnecting: errCode: " + errCode);
            // The current borrow is released and the start time reset before the event, so the
            // reconnect is timed from here.
            ins.borrowManager.release(ins.borrowTarget);
            ins.startTime = SystemClock.elapsedRealtime();
            ins.connType = 2;
            // Event 7 carries the mapped code and the raw one, e.g. errCode 12345 gives 3842000 +
            // 345 = 3842345.
            ins.onEvent(7, ErrorCodeMapper.toServerCode(errCode), errCode);
        } else {
            SynergyServer ins = SynergyServer.getInstance();
            if (session.getPeerDeviceId() == null) {
                Log.e("NetworkSynergyServer", "peerDevId is null");
            } else if (session != ins.sessions.get(session.getPeerDeviceId())) {
                Log.e("NetworkSynergyServer", "Not currently active session");
            } else {
                Log.i("NetworkSynergyServer", "onSessionReconnecting errCode: " + errCode);
                String devid = session.getPeerDeviceId();
                // Same mapping as the client, tagged with the peer id so the listener knows which
                // borrower is reconnecting.
                ins.notifyEvent(7, ErrorCodeMapper.toServerCode(errCode), errCode, devid);
            }
        }
    }

    @Override
    public void onSessionReconnectFailed(SessionImpl session, int errCode) {
        // error codes above 1000000 carry an offset of 1000000
        int errorCode = errCode;
        // For example 1000104 becomes 104 and maps to 3843104; exactly 1000000 is not reduced.
        if (errCode > 1000000) {
            errorCode = errCode - 1000000;
        }
        if (owner.isClient) {
            NetworkSynergyClient ins = NetworkSynergyClient.getInstance();
            Log.i("NetworkSynergyClient", "onSessionReconnectFailed errCode: " + errCode);
            // Only the mapped code uses the reduced value; the event's raw code and both reports
            // get errCode unchanged.
            ins.onEvent(8, ErrorCodeMapper.toClientCode(errorCode), errCode);
            ins.reportFlowStat(errCode);
            ins.reportSessionError(errCode);
        } else {
            SynergyServer ins = SynergyServer.getInstance();
            Log.i("NetworkSynergyServer", "onSessionReconnectFailed errCode: " + errCode);
            String devid = session.getPeerDeviceId();
            if (devid == null) {
                Log.e("NetworkSynergyServer", "peerDevId is null");
            } else if (session != ins.sessions.get(devid)) {
                Log.e("NetworkSynergyServer", "Not currently active session");
            } else {
                ins.notifyEvent(8, ErrorCodeMapper.toClientCode(errorCode), errCode, devid);
            }
        }
    }

    /**
     * A peer's JSON command. The client and server sides read different keys.
     */
    @Override
    public void onCommandReceived(SessionImpl session, byte[] newData) {
        if (owner.isClient) {
            NetworkSynergyClient client = NetworkSynergyClient.getInstance();
            try {
                // Decoded with the platform's default charset; text that is not a JSON object ends
                // in the catch below with only a log line.
                String cmd = new String(newData, Charset.defaultCharset());
                Log.i("NetworkSynergyClient", "CommandReceived cmd: ".concat(cmd));
                JSONObject object = new JSONObject(cmd);
                int notifyType;
                // An absent NOTIFY_TYPE becomes -1, and CMD_TYPE is read only then; a CMD_TYPE
                // other than 0 is dropped without a log.
                if (object.has("NOTIFY_TYPE")) {
                    notifyType = object.getInt("NOTIFY_TYPE");
                } else {
                    notifyType = -1;
                }
                if (notifyType == -1 && object.has("CMD_TYPE")) {
                    if (object.getInt("CMD_TYPE") == 0) {
                        client.sendWhatMessage(5);
                    }
                } else if (notifyType == 1) {
                    client.handleOpenReply(object);
                } else if (notifyType == 2) {
                    client.handleFlowTraffic(object);
                } else if (notifyType == 3) {
                    client.handleFlowNetSwitch(object);
                } else if (notifyType == 4) {
                    if (object.has("NETWORKTYPE")) {
                        int networkType = object.getInt("NETWORKTYPE");
                        // Message 11 carries the network type in both arguments; without
                        // NETWORKTYPE a type-4 notice does nothing.
                        Message message = Message.obtain();
                        message.what = 11;
                        message.arg1 = networkType;
                        message.arg2 = networkType;
                        client.sendMessage(message);
                    }
                } else if (notifyType == 5) {
                    client.handleExtraData(object);
                } else {
                    Log.e("NetworkSynergyClient", "Illegal msg");
                }
            } catch (JSONException e) {
                Log.e("NetworkSynergyClient", "commandReceived throw: " + e.getMessage());
            }
        } else {
            SynergyServer server = SynergyServer.getInstance();
            String peerDevId = session.getPeerDeviceId();
            // Commands are not checked against the stored session for the peer, so any session
            // with a peer id can drive the server.
            if (peerDevId != null && !peerDevId.isEmpty()) {
                try {
                    String cmd = new String(newData, Charset.defaultCharset());
                    Log.i("NetworkSynergyServer", "commandReceived server: ".concat(cmd));
                    JSONObject object = new JSONObject(cmd);
                    // On this side CMD_TYPE wins over NOTIFY_TYPE, the reverse of the client's
                    // order. Commands 0, 1, 2, 3 and 4 become handler messages 5, 2, 4, 11 and 15.
                    if (object.has("CMD_TYPE")) {
                        int cmdType = object.getInt("CMD_TYPE");
                        if (cmdType == 0) {
                            Log.i("NetworkSynergyServer", "stop connect");
                            server.sendHandlerMessage(5, peerDevId);
                        } else if (cmdType == 1) {
                            int peerVersion;
                            if (object.has("VERSION")) {
                                peerVersion = object.getInt("VERSION");
                            } else {
                                peerVersion = -1;
                            }
                            Log.i("NetworkSynergyServer", "peerVersion : " + peerVersion);
                            boolean invalidNetSuccess;
                            // The flag is read only from peers reporting VERSION 2 or higher;
                            // older peers, or ones without VERSION, are stored as false.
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
                            // Stored per peer before the handler sees message 2, so the flag is in
                            // place when that message is handled.
                            server.invalidNetFlags.put(peerDevId, invalidNetSuccess);
                            if (object.has("NETWORKTYPE")) {
                                // The value is discarded, but a non-integer NETWORKTYPE still
                                // throws and skips the reset and message 2, after the flag above
                                // is already stored.
                                object.getInt("NETWORKTYPE");
                            }
                            // waitRegisterCount is a single server field, not a per-peer one, so
                            // any peer's cmdType 1 resets it.
                            server.waitRegisterCount = 0;
                            server.sendHandlerMessage(2, peerDevId);
                        } else if (cmdType == 2) {
                            server.sendHandlerMessage(4, peerDevId);
                        } else if (cmdType == 3) {
                            server.sendHandlerMessage(11, peerDevId);
                        } else if (cmdType == 4) {
                            server.sendHandlerMessage(15, peerDevId);
                        } else {
                            Log.e("NetworkSynergyServer", "Illegal msg");
                        }
                    } else if (object.has("NOTIFY_TYPE") && object.has("ERRCODE")) {
                        // A NOTIFY_TYPE of any value is accepted here; only ERRCODE decides what
                        // happens.
                        int errorCode = object.getInt("ERRCODE");
                        // Only codes 0 and 384100101 are forwarded to the server handler as
                        // message 10; any other code is ignored.
                        if (errorCode == 0 || errorCode == 384100101) {
                            server.sendHandlerMessage(10, peerDevId, errorCode);
                        }
                    } else {
                        Log.e("NetworkSynergyServer", "Illegal msg");
                    }
                } catch (JSONException e) {
                    Log.e("NetworkSynergyServer", "JSONObject throw: " + e.getMessage());
                }
            } else {
                Log.e("NetworkSynergyServer", "invalid peerDevId");
                // Sent back on the same session, since there is no peer id to address a handler
                // message to.
                server.sendErrorToSession(session, 381200111);
            }
        }
    }
}
