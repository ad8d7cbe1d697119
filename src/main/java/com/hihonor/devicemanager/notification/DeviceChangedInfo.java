/*
 * Wraps the current value of one changed object, keyed by service id and object id, for passing
 * through a Parcel. Its fields are final and are set only by the Parcel constructor that CREATOR
 * calls. That constructor must therefore read serviceId, objectId and current in the order
 * writeToParcel writes them.
 */
package com.hihonor.devicemanager.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备变化通知信息
 */
public class DeviceChangedInfo<T extends Parcelable> implements Parcelable {

    public static final Creator<DeviceChangedInfo> CREATOR = new Creator<DeviceChangedInfo>() {
        @Override
        public DeviceChangedInfo createFromParcel(Parcel in) {
            return new DeviceChangedInfo(in);
        }

        @Override
        public DeviceChangedInfo[] newArray(int size) {
            return new DeviceChangedInfo[size];
        }
    };
    /**
     * 服务ID
     */
    public final String serviceId;

    /**
     * 对象ID
     */
    public final String objectId;

    /**
     * 当前值
     */
    public final T current;

    public DeviceChangedInfo(Parcel in) {
        this.serviceId = in.readString();
        this.objectId = in.readString();
        // The value's class must be loadable by this class's loader, and a null value round-trips
        // as null.
        this.current = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "{svcId=" + serviceId + ", objId=" + objectId + ", cur=" + current + ", ori=" + null + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serviceId);
        dest.writeString(this.objectId);
        // Unlike the sibling notification classes, this passes the caller's flags through to the
        // nested value.
        dest.writeParcelable(current, flags);
    }
}
