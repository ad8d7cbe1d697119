/*
 * Describes a peer channel that can be passed between processes as a Parcelable and that hands
 * incoming bytes straight to a session without any framing. A channel rebuilt from a Parcel is
 * marked open. The atomic opened and busy flags gate the claim and release calls, getState and
 * getPriority. configure closes the channel only once. It asks the data bus service to close the
 * channel by connectionId, and clears that id only when the service returns 0. Accessors that have
 * no meaning for this channel type log an error and return null or 0.
 */
package com.hihonor.hwddmp.servicebus;

import app.channel.DataChannel;
import app.channel.IDataBus;
import app.channel.listener.NearbyInterface;
import app.channel.listener.SessionImpl;
import app.log.LogUtil;

import android.content.Context;
import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class SheerChannel implements DataChannel, Parcelable {

    public static final Parcelable.Creator<SheerChannel> CREATOR
        = new Parcelable.Creator<SheerChannel>() {
        /**
         * 子类重写createFromParcel方法.
         */
        public SheerChannel createFromParcel(Parcel source) {
            // Reads the fields in the same order writeToParcel writes them: id, device, peer bus
            // name, bus name, group. Changing one side without the other shifts every later field.
            SheerChannel channel = new SheerChannel();
            if (source != null) {
                channel.connectionId = source.readLong();
                channel.deviceId = source.readString();
                channel.peerBusName = source.readString();
                channel.busName = source.readString();
                channel.groupId = source.readString();

                // A channel rebuilt from a Parcel counts as open, so isConnected is true and
                // getState can claim it. A null source gives a closed channel with id -1.
                channel.opened.set(true);
            }

            return channel;
        }

        /**
         * 子类重写newArray方法.
         * @param size 大小
         * @return SheerChannel数组
         **/
        public SheerChannel[] newArray(int size) {
            return new SheerChannel[size];
        }
    };
    /**
     * The state-changing calls getState, getPriority and configure each act only while this flag
     * is true.
     */
    public final AtomicBoolean opened = new AtomicBoolean(false);
    /**
     * getState sets this flag and returns -1 if it was already set. getPriority clears it and
     * returns -1 if it was not set.
     */
    public final AtomicBoolean busy = new AtomicBoolean(false);
    private final ReentrantLock sendLock = new ReentrantLock();
    /**
     * -1 means no id. configure treats a negative id as a failure, and sets the id back to -1
     * after a successful close.
     */
    public long connectionId = -1;
    public String busName;
    public String peerBusName;
    public String deviceId;
    public String groupId;

    public SheerChannel() {
    }

    /**
     * 返回通道id.
     * @return 通道id
     */
    @Override
    public final long getTimestamp() {
        return connectionId;
    }

    /**
     * 判断连接是否建立.
     * @return true表示建立，false表示没有
     */
    @Override
    public final boolean isConnected() {
        return opened.get();
    }

    /**
     * 描述内容.
     *
     * @return 0
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * 获取对端的ip地址.
     *
     * @return 返回null
     */
    @Nullable
    @Override
    public final String getName() {
        // Returns null after logging, so callers get no name from this channel type.
        LogUtil.logError("SheerChannel", "getPeerIp should not be called");
        return null;
    }

    /**
     * 返回设备id.
     *
     * @return 设备id
     */
    @Override
    public final String getAddress() {

        return deviceId;
    }

    /**
     * 获取本端的ip.
     *
     * @return 返回null
     */
    @Nullable
    @Override
    public final String getToken() {
        LogUtil.logError("SheerChannel", "getMyIp should not be called");
        return null;
    }

    /**
     * 获取群组id.
     *
     * @return 群组id
     */
    @Override
    public final String getGroupId() {
        return groupId;
    }

    /**
     * 获取路由类型.
     *
     * @return 默认为0
     */
    @Override
    public final int getType() {
        LogUtil.logError("SheerChannel", "getRouteType should not be called");
        return 0;
    }

    /**
     * 将数据交给session处理.
     *
     * @param session 处理数据的session
     * @param data    数据
     * @return 0
     */
    @Override
    public final int send(SessionImpl session, byte[] data) {
        // The whole array goes to the session as is and the result is always 0, so session must
        // not be null.
        session.handleBytes(data);
        return 0;
    }

    /**
     * 标记为占用.
     *
     * @return 0成功，-1失败
     */
    @Override
    public final int getState() {
        if (!isConnected()) {
            return -1;
        }
        // getAndSet checks and claims the flag in one atomic step, so when two callers race only
        // one gets 0.
        if (busy.getAndSet(true)) {
            return -1;
        }

        return 0;
    }

    /**
     * 关闭通道.
     *
     * @param sendClosedMsg 未使用
     * @return 0成功，-1失败
     */
    @Override
    public final int configure(boolean sendClosedMsg) {
        // opened is cleared before the service call, so any later configure call returns -1 at
        // once, even if this one fails at the service.
        if (!opened.getAndSet(false)) {
            LogUtil.logError("SheerChannel", "already closed " + this.toString());
            return -1;
        }

        getPriority();

        NearbyInterface serverManager = NearbyInterface.getInstance();
        if (serverManager == null) {
            LogUtil.logError("SheerChannel", "send: get serverManager failed");
            return -1;
        }
        long channelId = this.connectionId;
        int ret;
        // A negative id counts as a failure, and opened stays false.
        if (channelId < 0) {
            LogUtil.logError("NearbyInterface", "closeSheerChannel: invalid param");
            ret = -1;
        } else {
            IDataBus service = serverManager.getDataBus();
            if (service != null) {
                // clearCallingIdentity makes the binder call run as this process rather than as
                // any incoming caller. The finally block restores the identity even if the call
                // throws.
                long identity = Binder.clearCallingIdentity();
                // ret stays -1 if the remote call throws, and that is reported as a failure below.
                ret = -1;
                try {
                    ret = service.closeSheerChannel(channelId);
                    if (ret < 0) {
                        LogUtil.logError("NearbyInterface", "closeSheerChannel failed ret=" + ret);
                    }
                } catch (RemoteException e) {
                    LogUtil.logError("NearbyInterface", "closeSheerChannel RemoteException:" + e.getMessage());
                } finally {
                    Binder.restoreCallingIdentity(identity);
                }
            } else {
                LogUtil.logError("NearbyInterface", "closeSheerChannel: binder is null");
                ret = -1;
            }
        }
        if (ret != 0) {
            LogUtil.logError("SheerChannel", "send: sendSheerMessage failed, ret=" + ret);
            return -1;
        }
        // The id is dropped only after a close that returned 0. On failure the old id stays,
        // although the channel is already marked closed.
        connectionId = -1;

        return 0;

    }

    /**
     * 释放占用.
     *
     * @return 0成功，-1失败
     */
    @Override
    public final int getPriority() {
        if (!isConnected()) {
            return -1;
        }
        if (!busy.getAndSet(false)) {
            return -1;
        }

        return 0;
    }

    /**
     * 返回对端业务名.
     *
     * @return 对端业务名
     */
    @Override
    public final String getDescription() {
        return peerBusName;
    }

    /**
     * 判断通道是否关闭.
     *
     * @return false
     */
    @Override
    public final boolean isClosed() {

        return false;
    }

    /**
     * 获取本端业务名.
     *
     * @return 业务名
     */
    @Override
    public final String getHost() {
        return busName;
    }

    /**
     * 返回通道的端口.
     *
     * @return 固定为2
     */
    @Override
    public final int getPort() {
        return 2; // SheerChannel getPort() = 2
    }

    /**
     * 返回通道标识为SheerChannel + 通道id.
     *
     * @return 返回字符串表示
     */
    @Override
    public final String toString() {
        return "[SheerChannel]id=" + connectionId;
    }

    @Override
    public final void init(Context context) {
        LogUtil.logError("SheerChannel", "setContext should not be called");
    }

    /**
     * Writes five fields in the order createFromParcel reads them. opened and busy are not
     * written, and the reading side sets opened to true.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }

        dest.writeLong(connectionId);
        dest.writeString(deviceId);
        dest.writeString(peerBusName);
        dest.writeString(busName);
        dest.writeString(groupId);
    }
}
