package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel order is type, data, name, deviceId. The default constructor allocates a 3-byte data array, while a
 * Parcel-built instance keeps whatever length was written.
 */
public class DeviceFilter implements Parcelable {

    public int type = 3;

    public final byte[] data;

    public String name;

    /**
     * When set, only the device with this id matches.
     */
    public String deviceId;

    public DeviceFilter() {
        data = new byte[3];
    }

    public DeviceFilter(Parcel parcel) {
        type = parcel.readInt();
        data = parcel.createByteArray();
        name = parcel.readString();
        deviceId = parcel.readString();
    }

    public static final Creator<DeviceFilter> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel source) {
            return new DeviceFilter(source);
        }

        public final Object[] newArray(int size) {
            return new DeviceFilter[size];
        }
    };

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeByteArray(data);
        dest.writeString(name);
        dest.writeString(deviceId);
    }
}
