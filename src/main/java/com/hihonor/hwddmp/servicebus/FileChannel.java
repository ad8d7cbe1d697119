/*
 * Parcelable DataChannel for file transfer that carries no bytes itself: send is refused, and the
 * channel mostly exposes routing details parsed from its channelProp JSON. A parcel holds only
 * channelId, serverSide, the session key and channelProp; the creator rebuilds the peer and local
 * fields from that JSON and marks the channel alive only when every required key parses. fileUris
 * records a URI grant per file name, and cancelFile and configure revoke those grants through the
 * Context passed to init. getState and getPriority switch the enabled flag on and off, and
 * configure closes the channel once, optionally asking the data bus to close it remotely.
 */
package com.hihonor.hwddmp.servicebus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.channel.DataChannel;
import app.channel.IDataBus;

import app.channel.listener.NearbyInterface;
import app.channel.listener.SessionImpl;

import app.log.LogUtil;
import app.quavovik.ErrorMessages;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class FileChannel implements Parcelable, DataChannel {
    public static final Creator<FileChannel> CREATOR = new Creator<FileChannel>() {
        @Override
        public final FileChannel createFromParcel(Parcel in) {
            FileChannel fileChannel = new FileChannel();
            // A null parcel yields a default channel that is not alive.
            if (in == null) {
                return fileChannel;
            }
            boolean z;
            fileChannel.channelId = in.readLong();
            if (in.readInt() != 0) {
                z = true;
            } else {
                z = false;
            }
            fileChannel.serverSide = z;
            fileChannel.sessionKey = in.createByteArray();
            fileChannel.channelProp = in.readString();
            // With an empty channelProp the channel keeps its id, side and key but stays not
            // alive.
            if (TextUtils.isEmpty(fileChannel.channelProp)) {
                Log.e("FileChannel", "unpackChannelProp: invalid channelProp");
                return fileChannel;
            }
            try {
                JSONObject jsProp = new JSONObject(fileChannel.channelProp);
                // Keys whose values are discarded are still fetched with getX, which throws
                // JSONException when a key is missing or has the wrong type, so they work as
                // required fields; only PEER_CERT is optional.
                jsProp.getLong("PEER_CHANNEL_ID");
                fileChannel.peerDeviceId = jsProp.getString("PEER_DEVICE_ID");
                jsProp.getString("PEER_PKG_NAME");
                fileChannel.peerBusName = jsProp.getString("PEER_BUS_NAME");
                jsProp.getInt("PEER_UID");
                jsProp.getInt("PEER_PID");
                jsProp.optString("PEER_CERT", "");
                fileChannel.myBusName = jsProp.getString("MY_BUS_NAME");
                fileChannel.groupId = jsProp.getString("GROUP_ID");
                jsProp.getInt("BUS_VERSION");
                fileChannel.routeType = jsProp.getInt("ROUTE_TYPE");
                fileChannel.peerIp = jsProp.getString("PEER_IP");
                jsProp.getInt("PEER_PORT");
                fileChannel.myIp = jsProp.getString("MY_IP");
                // alive is set only after every required key has parsed; an exception keeps the
                // fields read so far and leaves alive false.
                fileChannel.alive.set(true);
            } catch (JSONException e) {
                Log.e("FileChannel", "unpackChannelProp:" + e.getMessage());
            }
            return fileChannel;
        }

        @Override
        public final FileChannel[] newArray(int size) {
            return new FileChannel[size];
        }
    };
    /**
     * alive is set by the creator for a complete channelProp and cleared once by configure.
     */
    public final AtomicBoolean alive = new AtomicBoolean(false);
    public Context ctx;
    /**
     * enabled is set by getState and cleared by getPriority; only a real change of state returns
     * 0.
     */
    public final AtomicBoolean enabled = new AtomicBoolean(false);
    /**
     * Maps a file name to its granted URI; an entry leaves through cancelFile or configure after
     * its grant is revoked.
     */
    public final HashMap<String, Uri> fileUris = new HashMap<>();
    /**
     * -1 means no channel; configure resets it to -1 when closeChannel is requested.
     */
    public long channelId = -1L;
    public String channelProp = null;
    public String peerDeviceId = null;
    public String peerBusName = null;
    public String myBusName = null;
    public String groupId = null;
    public byte[] sessionKey = null;
    public boolean serverSide = false;
    public int routeType = 0;
    public String peerIp = null;
    public String myIp = null;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Writes only channelId, serverSide, the session key and channelProp, in the order the
        // creator reads them; the other fields come back from channelProp.
        if (dest != null) {
            int i;
            dest.writeLong(this.channelId);
            if (this.serverSide) {
                i = 1;
            } else {
                i = 0;
            }
            dest.writeInt(i);
            dest.writeByteArray(this.sessionKey);
            dest.writeString(this.channelProp);
        }
    }

    public FileChannel() {
        // These instances are created but never stored
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        new ConditionVariable(false);
        new ConditionVariable(false);
    }

    @Override
    public final void init(Context context) {
        this.ctx = context;
    }

    @Override
    public final long getTimestamp() {
        return this.channelId;
    }

    @Override
    public final int getType() {
        return this.routeType;
    }

    @Override
    public final boolean isConnected() {
        return this.alive.get();
    }

    /**
     * These interface getters return parsed fields: getName gives peerIp, getDescription
     * peerBusName, getToken myIp, getAddress peerDeviceId, getGroupId groupId and getHost
     * myBusName.
     */
    @Override
    public final String getName() {
        return this.peerIp;
    }

    @Override
    public final String getDescription() {
        return this.peerBusName;
    }

    @Override
    public final String getToken() {
        return this.myIp;
    }

    @Override
    public final int getPort() {
        return 3;
    }

    @Override
    public final String getAddress() {
        return this.peerDeviceId;
    }

    @Override
    public final String getGroupId() {
        return this.groupId;
    }

    @Override
    public final String getHost() {
        return this.myBusName;
    }

    @Override
    public final int send(SessionImpl session, byte[] buf) {
        Log.e("FileChannel", "sendBytes: Unsupported Operation");
        return -1;
    }

    @Override
    public final int getState() {
        if (!isConnected()) {
            LogUtil.logInfo("FileChannel", "is not alive");
            return -1;
        }
        // The first call after a disable returns 0; a second getState without a getPriority in
        // between returns -1.
        boolean wasEnabled = this.enabled.getAndSet(true);
        LogUtil.logInfo("FileChannel", "enabled: " + wasEnabled);
        if (wasEnabled) {
            return -1;
        }
        return 0;
    }

    @Override
    public final int configure(boolean closeChannel) {
        Log.i("FileChannel", "close " + this.channelId);
        // Grants are revoked for every recorded file before the already-closed check, so a
        // repeated close still releases them; this needs ctx from init, and entries with a null
        // URI stay in the map.
        boolean hasClosed = !this.alive.getAndSet(false);
        Iterator<String> iterator = this.fileUris.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Uri uri = this.fileUris.get(key);
            if (uri != null) {
                this.ctx.revokeUriPermission("com.hihonor.nearby", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                iterator.remove();
                LogUtil.logInfo("FileChannel", "cancel file: " + key);
            }
        }
        if (hasClosed) {
            Log.i("FileChannel", "already closed");
            return -1;
        }
        // Resets enabled; the result is ignored.
        getPriority();
        // Only with closeChannel is the data bus asked to close the channel, under cleared calling
        // identity; failures are only logged, and channelId becomes -1 either way.
        if (closeChannel) {
            NearbyInterface nearby = NearbyInterface.getInstance();
            if (nearby != null) {
                IDataBus dataBus = nearby.getDataBus();
                if (dataBus == null) {
                    LogUtil.logError("NearbyInterface", "closeFileChannel: binder is null");
                } else {
                    long identity = Binder.clearCallingIdentity();
                    try {
                        int ret = dataBus.closeFileChannel(this);
                        if (ret < 0) {
                            LogUtil.logError("NearbyInterface", "closeFileChannel failed ret=" + ret);
                        }
                    } catch (RemoteException e) {
                        LogUtil.logError("NearbyInterface", ErrorMessages.buildMessage(e, new StringBuilder("closeFileChannel RemoteException:")));
                    } finally {
                        Binder.restoreCallingIdentity(identity);
                    }
                }
            } else {
                Log.e("FileChannel", "close: get serverManager failed");
            }
            this.channelId = -1;
        }
        // The key is zeroed and dropped last, after any remote close, so a later parcel writes a
        // null key.
        if (this.sessionKey != null) {
            Arrays.fill(this.sessionKey, (byte) 0);
            this.sessionKey = null;
        }
        return 0;
    }

    @Override
    public final int getPriority() {
        if (!isConnected()) {
            return -1;
        }
        if (!this.enabled.getAndSet(false)) {
            return -1;
        }
        return 0;
    }

    /**
     * Asks NearbyInterface to set the lease time for channelId and returns its result, or -1
     * without a NearbyInterface.
     */
    @Override
    public final int getErrorCode() {
        LogUtil.logInfo("FileChannel", "channelId = " + this.channelId + " set lease time 10 minitues");
        NearbyInterface nearby = NearbyInterface.getInstance();
        return nearby == null ? -1 : nearby.setNstackxChannelLeaseTime(this.channelId);
    }

    @Override
    public final boolean isClosed() {
        return this.serverSide;
    }

    /**
     * Revokes read and write grants on one file's URI and forgets the entry; an unknown name does
     * nothing. ctx must already be set by init.
     */
    public final void cancelFile(String fileName) {
        Uri uri = this.fileUris.get(fileName);
        if (uri != null) {
            this.ctx.revokeUriPermission("com.hihonor.nearby", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            this.fileUris.remove(fileName);
            LogUtil.logInfo("FileChannel", "cancel file: " + fileName);
        }
    }

    @Override
    public final boolean isEncrypted() {
        return true;
    }

    @Override
    public final String toString() {
        return "[FileChannel]channelId=" + this.channelId + " serverSide=" + this.serverSide;
    }
}
