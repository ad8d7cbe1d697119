/*
 * Enumerates four device info kinds, each with an int value, and sends them through a Parcel by
 * ordinal rather than by value. The declared values 0 to 3 equal the ordinals. Reordering or
 * inserting constants, however, changes what an existing parcel decodes to.
 */
package com.hihonor.hwddmp.deviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The type of the DeviceInfo
 *
 */
public enum DeviceInfoType implements Parcelable {
    /**
     * Unknown type
     */
    UNKNOWN_INFO(0),
    /**
     * Basic
     */
    BASIC_INFO(1),
    /**
     * Network
     */
    NETWORK_INFO(2),
    /**
     * TRUST
     */
    TRUST_INFO(3);

    public final int value;

    DeviceInfoType(int value) {
        this.value = value;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeviceInfoType{name=");
        sb.append(name());
        sb.append(", mValue=");
        sb.append(value);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<DeviceInfoType> CREATOR = new Parcelable.Creator<DeviceInfoType>() {
        @Override
        public DeviceInfoType createFromParcel(Parcel in) {
            // An int outside 0 to 3 makes the array access throw ArrayIndexOutOfBoundsException.
            return DeviceInfoType.values()[in.readInt()];
        }

        @Override
        public DeviceInfoType[] newArray(int size) {
            return new DeviceInfoType[size];
        }
    };
}
