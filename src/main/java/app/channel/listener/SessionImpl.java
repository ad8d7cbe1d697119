/*
 * Wraps one DataChannel as a session. Query methods forward to the channel and fall back to -1,
 * false, an empty string or null when no channel is attached, while the handle methods check the
 * incoming data and the listener before anything else. Commands carry a 16-byte trace id:
 * sendCommand appends the current one, and handleCommand strips it from the tail, installs it and
 * passes the rest to the listener. The onSend*Result callbacks record any non-zero error in
 * errCode, and closeSession may replace a code below 700000 with a route-based close code before
 * telling the listener.
 */
package app.channel.listener;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import app.channel.DataChannel;
import app.log.LogUtil;
import app.quavovik.DccEventUtils;

import com.hihonor.android.app.HiTrace;
import com.hihonor.android.app.HiTraceId;
import com.hihonor.devicemanager.ProtocolNames;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionImpl implements SessionHandle, NetSessionApi {
    /**
     * Null until a channel is attached; every method that uses it checks it first and returns a
     * fallback rather than dereferencing it.
     */
    public DataChannel channel = null;
    public int isClient = 0;
    /**
     * Receiver of commands and close notices; the handle methods and the onSend*Result callbacks
     * stop after logging when it is null.
     */
    public SessionCallback listener;
    /**
     * Set by markClosedByUser; once true, closeSession keeps errCode unchanged and isClosed
     * reports true even while the channel is still connected.
     */
    public boolean closedByUser;
    /**
     * Compared with the peer id in SessionManager.updateDeviceChannels to choose which sessions
     * get a new traffic class.
     */
    public String deviceId;
    /**
     * Last error: the absolute value of a failed send result, or a close code of 710000 or more
     * set in closeSession. Read by getErrorCode and printed by toString.
     */
    public int errCode;
    /** Route type given by the bus when the channel opened. */
    public int routeType;
    /** The data type of the session's messages: 1 message, 2 bytes, 8 command, 16 audio, 32 video, 64 stream. */
    public int flags;
    public int sessionType;
    public boolean openAborted;
    public int openErrorCode;

    public SessionImpl() {
        new ArrayList<>();
    }

    /**
     * Rejects null or empty data first, then a missing listener, each under its own log message.
     */
    public void handleVideo(byte[] data) {
        if (data == null || data.length == 0) {
            LogUtil.logError("SessionImpl", "onVideoReceived: empty data");
        } else if (listener == null) {
            LogUtil.logError("SessionImpl", ProtocolNames.appendToString(this, new StringBuilder("onVideoReceived: no listener")));
        } else {
            LogUtil.logDebug("SessionImpl", "onVideoReceived: length=" + data.length);
        }
    }

    /**
     * Checks run in order: empty data, missing listener, then length. Lengths 1 to 15 are rejected
     * as invalid, and exactly 16 bytes passes an empty payload to the listener.
     */
    public void handleCommand(byte[] data) {
        if (data == null || data.length == 0) {
            LogUtil.logDebug("SessionImpl", "onCommandReceived: empty data");
        } else if (listener == null) {
            LogUtil.logDebug("SessionImpl", ProtocolNames.appendToString(this, new StringBuilder("onCommandReceived: no listener")));
        } else if (data.length < 16) {
            LogUtil.logError("SessionImpl", "onCommandReceived: invalid length=" + data.length);
        } else {
            LogUtil.logDebug("SessionImpl", "onCommandReceived: length=" + data.length);
            // the last 16 bytes carry the trace id of the sender
            byte[] bId = new byte[16];
            // Example: 40 bytes in gives a 24-byte payload from offsets 0 to 23 and the trace id
            // from offsets 24 to 39.
            byte[] newData = new byte[data.length - 16];
            System.arraycopy(data, data.length - 16, bId, 0, 16);
            System.arraycopy(data, 0, newData, 0, data.length - 16);
            HiTraceId hiTraceId = new HiTraceId(bId);
            // Setting the id before the listener call makes the sender's trace the current one
            // while onCommandReceived runs.
            HiTrace.setId(hiTraceId);
            HiTrace.tracePoint(3, hiTraceId, "onCommandReceived: length=%d", newData.length);
            HiTrace.tracePoint(2, hiTraceId, "onCommandReceived: send length=%d", newData.length);
            listener.onCommandReceived(this, newData);
        }
    }

    public void handleStream(byte[] data) {
        if (data == null || data.length == 0) {
            LogUtil.logError("SessionImpl", "onStreamReceived: empty data");
        } else if (listener == null) {
            LogUtil.logError("SessionImpl", ProtocolNames.appendToString(this, new StringBuilder("onStreamReceived: no listener")));
        } else {
            LogUtil.logDebug("SessionImpl", "onStreamReceived: length=" + data.length + toString());
        }
    }

    /**
     * Returns -1 for null or empty data or a missing listener, and 0 otherwise; handleBytes below
     * follows the same rule.
     */
    public int handleMessage(byte[] data) {
        if (data == null || data.length == 0) {
            LogUtil.logError("SessionImpl", "onMessageReceived: empty data");
            return -1;
        } else if (listener == null) {
            LogUtil.logError("SessionImpl", ProtocolNames.appendToString(this, new StringBuilder("onMessageReceived: no listener")));
            return -1;
        } else {
            LogUtil.logDebug("SessionImpl", "onMessageReceived: length=" + data.length + toString());
            return 0;
        }
    }

    public int handleBytes(byte[] data) {
        if (data == null || data.length == 0) {
            LogUtil.logError("SessionImpl", "onBytesReceived: empty data");
            return -1;
        } else if (listener == null) {
            LogUtil.logError("SessionImpl", ProtocolNames.appendToString(this, new StringBuilder("onBytesReceived: no listener")));
            return -1;
        } else {
            LogUtil.logDebug("SessionImpl", "onBytesReceived: length=" + data.length);
            return 0;
        }
    }

    public void handleAudio(byte[] data) {
        if (data == null || data.length == 0) {
            LogUtil.logError("SessionImpl", "onAudioReceived: empty data");
        } else if (listener == null) {
            LogUtil.logError("SessionImpl", ProtocolNames.appendToString(this, new StringBuilder("onAudioReceived: no listener")));
        } else {
            LogUtil.logDebug("SessionImpl", "onAudioReceived: length=" + data.length);
        }
    }

    /**
     * The id is the channel's getTimestamp value, or -1 with no channel;
     * SessionManager.removeSession uses it as the map key.
     */
    @Override
    public long getChannelId() {
        if (channel == null) {
            LogUtil.logError("SessionImpl", "getChannelId: channel is null");
            return -1;
        }
        return channel.getTimestamp();
    }

    public boolean isServerSide() {
        if (channel == null) {
            LogUtil.logError("SessionImpl", "isServerSide: channel is null");
            return false;
        }
        return channel.isClosed();
    }

    /**
     * Accepts 1 to 4096 bytes. The length is checked before the channel, so an oversized command
     * with no channel is still logged as an invalid param. Returns -1 on either failure, else
     * whatever channel.onData returns.
     */
    @Override
    public int sendCommand(byte[] data) {
        if (data.length == 0 || data.length > 4096) {
            LogUtil.logError("SessionImpl", "sendCommand: invalid param");
            return -1;
        } else if (channel == null) {
            LogUtil.logError("SessionImpl", "sendCommand: channel is null");
            return -1;
        } else {
            // append the 16-byte trace id to the payload
            HiTraceId traceId = HiTrace.getId();
            // Example: a 100-byte command becomes 116 bytes with the trace id at offsets 100 to
            // 115, which handleCommand on the receiving side splits off again.
            byte[] newData = new byte[data.length + 16];
            System.arraycopy(data, 0, newData, 0, data.length);
            System.arraycopy(traceId.toBytes(), 0, newData, data.length, traceId.toBytes().length);
            HiTrace.tracePoint(0, traceId, "sendCommand dataLen:%d", data.length);
            return channel.onData(newData);
        }
    }

    /**
     * False without a channel, which also makes isOpened false and isClosed true.
     */
    @Override
    public boolean isAlive() {
        if (channel == null) {
            LogUtil.logError("SessionImpl", "isAlive: channel is null");
            return false;
        }
        return channel.isConnected();
    }

    /**
     * An empty string with no channel, and unlike the other getters nothing is logged.
     */
    @Override
    public String getRemoteName() {
        if (channel == null) {
            return "";
        }
        return channel.getTag();
    }

    @Override
    public String getPeerIP() {
        if (channel == null) {
            LogUtil.logError("SessionImpl", "getPeerIP: channel is null");
            return "";
        }
        return channel.getName();
    }

    @Override
    @Nullable
    public String getPeerDeviceId() {
        // A null result is treated as an invalid peer by the server side of onCommandReceived.
        if (channel == null) {
            LogUtil.logError("SessionImpl", "getPeerDeviceId: channel is null");
            return null;
        }
        return channel.getAddress();
    }

    @Override
    public String getMyIP() {
        if (channel == null) {
            LogUtil.logError("SessionImpl", "getMyIP: channel is null");
            return "";
        }
        return channel.getToken();
    }

    @Override
    public void markClosedByUser() {
        closedByUser = true;
    }

    /**
     * Returns the channel's own error code, or -1 with no channel; it does not read errCode, which
     * getErrorCode returns.
     */
    @Override
    public int leaseSession() {
        if (channel == null) {
            LogUtil.logError("SessionImpl", "leaseSession: channel is null");
            return -1;
        }
        return channel.getErrorCode();
    }

    @Override
    public int getErrorCode() {
        return errCode;
    }

    /**
     * With no channel nothing happens, not even the listener notice. bChannel true skips the
     * notice, and force is passed on to channel.configure.
     */
    public void closeSession(boolean bChannel, boolean force) {
        LogUtil.logInfo("SessionImpl", ProtocolNames.appendToString(this, new StringBuilder("close silent=").append(bChannel)));
        if (channel != null) {
            // The listener is told only when bChannel is false and getPriority returns 0.
            int ret = channel.getPriority();
            if (!bChannel && ret == 0) {
                if (listener != null) {
                    LogUtil.logInfo("SessionImpl", "onSessionClosed: " + toString() + "getRouteType : " + getRouteType()
                            + " isClosedByUser : " + closedByUser);
                    // Close codes by route: 1 gives 710000, 2 gives 730000, 3 or 4 gives 720000,
                    // and any other route keeps errCode. Example: a send failure of -5 left
                    // errCode at 5, so a route 2 close sets 730000; a code already at 710000, or a
                    // close by the user, is kept.
                    if (!closedByUser && errCode < 700000) {
                        if (getRouteType() == 4 || getRouteType() == 3) {
                            errCode = 720000;
                        } else if (getRouteType() == 2) {
                            errCode = 730000;
                        } else if (getRouteType() == 1) {
                            errCode = 710000;
                        }
                    }
                    listener.onSessionClosed(this);
                } else {
                    LogUtil.logError("SessionImpl",
                            ProtocolNames.appendToString(this, new StringBuilder("onSessionClosed: no listener")));
                }
            }
            // Runs after any listener notice, whether or not the listener was told.
            channel.configure(force);
        }
    }

    /**
     * Same channel steps as closeSession but with no listener notice and no errCode change; a
     * non-zero getPriority result is only logged and configure still runs.
     */
    public void closeSuperTerminal(boolean force) {
        LogUtil.logDebug("SessionImpl", "close super terminal");
        if (channel == null) {
            LogUtil.logError("SessionImpl", "closeST: channel is null");
            return;
        }
        int ret = channel.getPriority();
        if (ret != 0) {
            LogUtil.logError("SessionImpl", DccEventUtils.concat("closeST: channel disable ret=", ret));
        }
        int ret2 = channel.configure(force);
        if (ret2 != 0) {
            LogUtil.logError("SessionImpl", DccEventUtils.concat("closeST: close channel ret=", ret2));
        }
    }

    /**
     * The channel's getHost value, or null with no channel; SessionManager.logSession prints it as
     * busName.
     */
    @Nullable
    public String getMySessionName() {
        if (channel == null) {
            LogUtil.logError("SessionImpl", "getMySessionName: channel is null");
            return null;
        }
        return channel.getHost();
    }

    /**
     * Returns -1 without a channel even if routeType holds a value, so the close-code mapping in
     * closeSession and the route 8 check in SessionManager find no route then.
     */
    public int getRouteType() {
        if (channel == null) {
            LogUtil.logError("SessionImpl", "getRouteType: channel is null");
            return -1;
        }
        return routeType;
    }

    public boolean isOpened() {
        return isAlive();
    }

    public boolean isClosed() {
        return closedByUser || !isAlive();
    }

    /** Nothing marks a session as a control session yet. */
    public boolean isControlSession() {
        return false;
    }

    /**
     * Ready means the channel reports itself encrypted; false with no channel.
     */
    public boolean isReady() {
        if (channel == null) {
            return false;
        }
        return channel.isEncrypted();
    }

    /**
     * Used in many log lines here; it includes errCode so the logs show the last error.
     */
    @Override
    public String toString() {
        if (channel == null) {
            return "[Session]null";
        }
        return channel.toString() + ",err: " + errCode;
    }

    /**
     * All six onSend*Result callbacks share this rule. With no listener the result is dropped;
     * otherwise a non-zero code is stored as its absolute value and zero leaves errCode as it is.
     * Example: -5 stores 5, and a later 0 keeps 5.
     */
    public void onSendStreamResult(int id, int errCode) {
        if (listener == null) {
            LogUtil.logError("SessionImpl",
                    ProtocolNames.appendToString(this, new StringBuilder("onSendStreamResult: no listener ")));
            return;
        }
        LogUtil.logDebug("SessionImpl", DccEventUtils.concat("onSendStreamResult: streamId=", id));
        if (errCode != 0) {
            this.errCode = Math.abs(errCode);
        }
    }

    public void onSendAudioResult(int id, int errCode) {
        if (listener == null) {
            LogUtil.logError("SessionImpl",
                    ProtocolNames.appendToString(this, new StringBuilder("onSendCommandResult: no listener ")));
            return;
        }
        LogUtil.logDebug("SessionImpl", DccEventUtils.concat("onSendCommandResult: audioId=", id));
        if (errCode != 0) {
            this.errCode = Math.abs(errCode);
        }
    }

    public void onSendCommandResult(int id, int errCode) {
        if (listener == null) {
            LogUtil.logError("SessionImpl",
                    ProtocolNames.appendToString(this, new StringBuilder("onSendCommandResult: no listener ")));
            return;
        }
        LogUtil.logDebug("SessionImpl", DccEventUtils.concat("onSendCommandResult: cmdId=", id));
        if (errCode != 0) {
            this.errCode = Math.abs(errCode);
        }
    }

    public void onSendBytesResult(int id, int errCode) {
        if (listener == null) {
            LogUtil.logError("SessionImpl",
                    ProtocolNames.appendToString(this, new StringBuilder("onSendBytesResult: no listener ")));
            return;
        }
        LogUtil.logDebug("SessionImpl", DccEventUtils.concat("onSendBytesResult: bytesId=", id));
        if (errCode != 0) {
            this.errCode = Math.abs(errCode);
        }
    }

    public void onSendMessageResult(int id, int errCode) {
        if (listener == null) {
            LogUtil.logError("SessionImpl",
                    ProtocolNames.appendToString(this, new StringBuilder("onSendMessageResult: no listener ")));
            return;
        }
        LogUtil.logDebug("SessionImpl", DccEventUtils.concat("onSendMessageResult: msgId=", id));
        if (errCode != 0) {
            this.errCode = Math.abs(errCode);
        }
    }

    /**
     * Last of the result callbacks, with the same rules as onSendStreamResult.
     */
    public void onSendVideoResult(int id, int errCode) {
        if (listener == null) {
            LogUtil.logError("SessionImpl",
                    ProtocolNames.appendToString(this, new StringBuilder("onSendVideoResult: no listener ")));
            return;
        }
        LogUtil.logDebug("SessionImpl", DccEventUtils.concat("onSendVideoResult: videoId=", id));
        if (errCode != 0) {
            this.errCode = Math.abs(errCode);
        }
    }
}
