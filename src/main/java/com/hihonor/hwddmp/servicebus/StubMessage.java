/*
 * Carries one proxy message: a byte array whose valid bytes are marked by offset and length, plus
 * a timestamp, flags and extra bytes. It can cross processes as a Parcelable. Only the valid range
 * of data is written, so the rebuilt message holds just those bytes, with offset 0 and length
 * equal to the array size. Senders can reuse one instance by moving offset and length along a
 * larger array.
 */
package com.hihonor.hwddmp.servicebus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自定义Message类，封装消息属性.
 */
public class StubMessage implements Parcelable {

    public static final Parcelable.Creator<StubMessage> CREATOR
        = new Parcelable.Creator<StubMessage>() {
        /**
         * 子类重写createFromParcel方法.
         */
        public StubMessage createFromParcel(Parcel source) {
            StubMessage message = new StubMessage();
            if (source != null) {
                // Reads in write order: data, timestamp, flags, extra. If data comes back null,
                // length stays 0.
                message.data = source.createByteArray();
                message.offset = 0;
                if (message.data != null) {
                    message.length = message.data.length;
                }
                message.timestamp = source.readLong();
                message.flags = source.readInt();
                message.extra = source.createByteArray();
            }

            return message;
        }

        /**
         * 子类重写newArray方法.
         * @param size 消息大小
         * @return StubMessage[]
         **/
        public StubMessage[] newArray(int size) {
            return new StubMessage[size];
        }
    };
    public int flags;

    public byte[] extra;

    /**
     * 消息字节数据.
     */
    public byte[] data = null;

    /**
     * 消息有效字节的起始位置.
     */
    public int offset = 0;

    /**
     * 消息有效字节的长度.
     */
    public int length = 0;

    /**
     * 消息创建的系统时间（ms）.
     */
    public long timestamp = System.currentTimeMillis();

    /**
     * sdk发送和接收消息实体.
     */
    public StubMessage() {
    }

    /**
     * Describe contents.
     *
     * @return int
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * write to parcel.
     *
     * @param dest parcel
     * @param flags flags
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }

        // Writes only data[offset, offset + length). For example, offset 10 and length 20 on a
        // 100-byte array sends 20 bytes, and the reader sees offset 0 and length 20.
        dest.writeByteArray(data, offset, length);
        dest.writeLong(timestamp);
        dest.writeInt(this.flags);
        dest.writeByteArray(extra);
    }

}
