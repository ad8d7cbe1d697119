/*
 * Channel backed by a parcelled file descriptor, which sends bytes straight to that descriptor
 * through the native library. A channel is rebuilt on unparcel, and alive becomes true only if a
 * descriptor arrived and could be duplicated. getState and getPriority register the descriptor
 * with the shared EpollListener session and remove it again; read requires that registration and
 * sends under sendLock, and configure tears everything down once. alive, triggerEnabled and
 * sendError are atomic, and getAndSet lets only one caller win each on/off transition.
 */
package com.hihonor.hwddmp.servicebus;

import android.os.Binder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.channel.BaseChannel;
import app.channel.BaseListener;
import app.channel.EpollListener;
import app.channel.IDataBus;

import app.channel.listener.NearbyInterface;
import app.channel.listener.SessionImpl;

import app.log.LogUtil;
import app.log.MaskUtil;
import app.quavovik.ErrorMessages;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class DirectChannel extends BaseChannel implements Parcelable {
    public static final Creator<DirectChannel> CREATOR = new Creator<DirectChannel>() {
        @Override
        public final DirectChannel createFromParcel(Parcel source) {
            DirectChannel channel = new DirectChannel();
            channel.pfd = null;
            // The received descriptor is duplicated and the original closed in finally, so the
            // channel holds a descriptor of its own; alive is set only after the dup succeeds.
            try {
                if (source.readInt() != 0) {
                    ParcelFileDescriptor readfd = ParcelFileDescriptor.CREATOR.createFromParcel(source);
                    try {
                        channel.pfd = readfd.dup();
                        Log.v("DirectChannel", "dupfd=" + channel.pfd.getFd() + ", closing readfd=" + readfd.getFd());
                    } finally {
                        readfd.close();
                    }
                    channel.alive.set(true);
                }
            } catch (IllegalStateException | IOException e) {
                Log.e("DirectChannel", "read or dup pfd failed");
            }
            // The remaining fields are read in the exact order writeToParcel writes them:
            // connected, session key, channelProp, reuseConn, lastStatus.
            boolean connected = source.readInt() != 0;
            byte[] key = source.createByteArray();
            String channelProp = source.readString();
            boolean reuseConn = source.readInt() != 0;
            int lastStatus = source.readInt();
            channel.connected = connected;
            if (key == null) {
                LogUtil.logError("Channel", "setSessionKey null");
            } else {
                channel.sessionKey = new byte[key.length];
                System.arraycopy(key, 0, channel.sessionKey, 0, key.length);
            }
            channel.channelProp = channelProp;
            channel.unpackChannelProp();
            channel.reuseConn = reuseConn;
            channel.lastStatus = lastStatus;
            return channel;
        }

        @Override
        public final DirectChannel[] newArray(int size) {
            return new DirectChannel[size];
        }
    };
    /**
     * Serializes the sendDataNative calls in read, so concurrent sends do not interleave on the
     * descriptor.
     */
    public final ReentrantLock sendLock = new ReentrantLock();
    public ParcelFileDescriptor pfd = null;
    /**
     * alive is true while a descriptor is held, and configure clears it; when it is false,
     * isConnected, getState and getPriority treat the channel as closed.
     */
    public final AtomicBoolean alive = new AtomicBoolean(false);
    /**
     * triggerEnabled is true while the descriptor is registered with the EpollListener session;
     * read refuses to send when it is false.
     */
    public final AtomicBoolean triggerEnabled = new AtomicBoolean(false);
    /**
     * sendError is set when a send writes fewer bytes than asked; nothing in this class clears it.
     */
    public final AtomicBoolean sendError = new AtomicBoolean(false);

    @Override
    public final int getPort() {
        return 1;
    }

    @Override
    public final long getTimestamp() {
        // The descriptor number serves as the channel id, and toString prints it; -1 means not
        // connected or no descriptor.
        if (isConnected()) {
            return this.pfd == null ? -1 : (long) getPfdFd();
        } else {
            return -1;
        }
    }

    /**
     * Returns -1 instead of throwing once configure has closed the descriptor.
     */
    public final int getPfdFd() {
        try {
            return this.pfd.getFd();
        } catch (IllegalStateException e) {
            Log.e("DirectChannel", "pfd has been closed");
            return -1;
        }
    }

    @Override
    public final boolean isConnected() {
        return this.alive.get();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final int send(SessionImpl session, byte[] buf) {
        Log.e("DirectChannel", "onDataAvailable should not be called");
        return -1;
    }

    @Override
    public final int getState() {
        if (!isConnected()) {
            return -1;
        }
        // getAndSet lets only the first caller after a disable register the descriptor; later
        // calls return -1 until getPriority resets the flag.
        if (this.triggerEnabled.getAndSet(true)) {
            return -1;
        }
        BaseListener listener = EpollListener.getInstance();
        int fd = getPfdFd();
        // With no usable descriptor the flag stays set and 0 is still returned, although nothing
        // is registered.
        if (fd < 0) {
            listener.getClass();
        } else {
            DataBusSessionNative.addTriggerNative(listener.sessionHandle, fd, 2);
        }
        return 0;
    }

    @Override
    public final int configure(boolean closeChannel) {
        // getAndSet makes the close run once: a second call sees alive already false and returns
        // -1.
        boolean hasClose = !this.alive.getAndSet(false);
        int ret = -1;
        if (hasClose) {
            Log.e("DirectChannel", "already closed " + toString());
            return -1;
        }
        // The trigger is removed before the descriptor is closed, while its number is still valid.
        if (this.triggerEnabled.getAndSet(false)) {
            int fd = getPfdFd();
            if (fd >= 0) {
                DataBusSessionNative.delTriggerNative(EpollListener.getInstance().sessionHandle, fd);
            }
        }
        try {
            this.pfd.close();
        } catch (IOException e) {
            Log.e("DirectChannel", "Failed to close pfd");
        }
        clearPendingPackets();
        // The key is zeroed in place, so a later parcel of this channel carries zero bytes.
        if (this.sessionKey != null) {
            LogUtil.logError("Channel", "clearSessionKey");
            Arrays.fill(this.sessionKey, (byte) 0);
        }
        // Only when the route type is 2, the channel is not marked connected and closeChannel is
        // true is the data bus asked to close the peer link; its result is only logged, and
        // configure still returns 0.
        if (this.routeType == 2 && closeChannel && !this.connected) {
            NearbyInterface nearby = NearbyInterface.getInstance();
            String myBusName = this.myBusName;
            String peerDeviceId = this.peerDeviceId;
            if (!TextUtils.isEmpty(myBusName) && !TextUtils.isEmpty(peerDeviceId)) {
                IDataBus dataBus = nearby == null ? null : nearby.getDataBus();
                if (dataBus == null) {
                    LogUtil.logError("NearbyInterface", "closeChannel: binder is null");
                } else {
                    // Calling identity is cleared for the binder call and restored in finally,
                    // even after a RemoteException.
                    long identity = Binder.clearCallingIdentity();
                    try {
                        ret = dataBus.closeChannel(myBusName, peerDeviceId);
                        if (ret != 0) {
                            LogUtil.logError("NearbyInterface", "closeChannel: failed ret=" + ret);
                        }
                    } catch (RemoteException e) {
                        LogUtil.logError("NearbyInterface", ErrorMessages.buildMessage(e, new StringBuilder("closeChannel: RemoteException:")));
                    } finally {
                        Binder.restoreCallingIdentity(identity);
                    }
                }
            } else {
                LogUtil.logError("NearbyInterface", "closeChannel: invalid param");
            }
            Log.i("DirectChannel", "close: close p2p channel ret=" + ret);
        }
        return 0;
    }

    @Override
    public final int getPriority() {
        if (!isConnected()) {
            return -1;
        }
        if (!this.triggerEnabled.getAndSet(false)) {
            return -1;
        }
        BaseListener listener = EpollListener.getInstance();
        int fd = getPfdFd();
        if (fd < 0) {
            listener.getClass();
        } else {
            DataBusSessionNative.delTriggerNative(listener.sessionHandle, fd);
        }
        return 0;
    }

    @Override
    public final int read(byte[] buffer, int length, int flag) {
        long ret = 0;
        // Despite its name this method sends: length must be positive and fit in buffer, then
        // buffer[0..length) is written to the descriptor. For example, a 10-byte buffer with
        // length 12 is rejected with -1.
        if (buffer.length == 0 || buffer.length < 0 || length <= 0 || 0 + length > buffer.length) {
            Log.e("DirectChannel", "send: invalid param");
            return -1;
        }
        if (!this.triggerEnabled.get()) {
            Log.e("DirectChannel", "send: already disabled");
            return -1;
        }
        ReentrantLock lock = this.sendLock;
        lock.lock();
        try {
            // The native call gets offset 0 and flag 0, and the lock keeps concurrent sends from
            // interleaving.
            ret = DataBusSessionNative.sendDataNative(getPfdFd(), buffer, 0, (long) length, 0);
        } finally {
            lock.unlock();
        }
        // A short write, say 60 of 100 bytes, sets sendError and returns 60; a negative native
        // result is cast to int and returned.
        if (ret != ((long) length)) {
            this.sendError.set(true);
        }
        return (int) ret;
    }

    @Override
    public final String toString() {
        return "[DirectChannel]id=" + getTimestamp() + " serverSide=" + this.connected + " myBusName=" + this.myBusName + " busVersion=" + this.busVersion + " groupId=" + this.groupId + " routeType=" + this.routeType + " peerDeviceId=" + MaskUtil.maskString(this.peerDeviceId);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // A leading 0 or 1 tells the reader whether a descriptor follows; the field order must
        // match createFromParcel.
        if (this.pfd != null) {
            dest.writeInt(1);
            this.pfd.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(this.connected ? 1 : 0);
        dest.writeByteArray(this.sessionKey);
        dest.writeString(this.channelProp);
        dest.writeInt(this.reuseConn ? 1 : 0);
        dest.writeInt(this.lastStatus);
    }
}
