/*
 * Lists the kinds of listener events and sends each one over Binder as its ordinal followed by an
 * integer error code.
 */
package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 事件对象枚举类
 *
 */
public enum EventCode implements Parcelable {
    /**
     * 分离事件,当数据湖分离时触发
     */
    DETACH_EVENT,

    /**
     * 重连事件
     */
    RECONNECT_EVENT,

    /**
     * 数据湖插入事件,插入可移动设备触发
     */
    REMOVABLE_DEVICE_ARRIVED,

    /**
     * 数据湖移除事件,当可移动设备被移除时触发
     */
    REMOVABLE_DEVICE_REMOVED;

    /**
     * 写入枚举序号和错误码
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is the wire form, so reordering or inserting constants changes what a
        // receiver decodes.
        dest.writeInt(ordinal());
        dest.writeInt(errorCode);
    }

    /**
     * EventCode 序列化对象
     */
    public static final Creator<EventCode> CREATOR = new Creator<EventCode>() {
        @Override
        public EventCode createFromParcel(Parcel source) {
            EventCode e = EventCode.get(source.readInt());
            // The code that was read is stored on the shared enum constant. Every holder of that
            // constant sees it through GetErrorCode until the next read overwrites it.
            e.errorCode = source.readInt();
            return e;
        }

        @Override
        public EventCode[] newArray(int size) {
            return new EventCode[size];
        }
    };

    /**
     * 内容物描述
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    int errorCode = ErrorCode.SUCCESS.getErrorCode();

    /**
     * 根据index 获取枚举对应的对象
     *
     * @param index 枚举对应的下标
     * @return 返回EventCode
     */
    public static EventCode get(int index) {
        EventCode[] eventCodes = EventCode.values();
        EventCode result = DETACH_EVENT;
        // Out-of-range indexes fall back to DETACH_EVENT; for example, both -1 and 4 give
        // DETACH_EVENT.
        if (index >= 0 && index < eventCodes.length) {
            result = eventCodes[index];
        }
        return result;
    }

    public ErrorCode GetErrorCode() {
        // A stored code that ErrorCode does not know comes back as FAIL.
        return ErrorCode.getStatus(errorCode);
    }
}
