/*
 * Carries a label string and an int level across a Parcel, reading them in the order writeToParcel
 * writes them: label, then level. Both fields are final and set only from the Parcel. toString
 * passes the label through MaskUtil.maskString and prints the level in decimal.
 */
package com.hihonor.hwddmp.deviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import app.log.MaskUtil;

import java.util.Locale;

/**
 * DeviceInfoST contains a device label and a level.
 *
 */
public class DeviceInfoST implements Parcelable {
    /**
     * Label, masked when printed
     */
    public final String label;
    /**
     * Level
     */
    public final int level;

    /**
     * Creates a DeviceInfoST object from a parcel
     *
     * @param in Parcel
     */
    public DeviceInfoST(Parcel in) {
        label = in.readString();
        level = in.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // With level 3 the output takes the form DeviceInfoST(<masked label>, 3).
        return String.format(Locale.ENGLISH, "DeviceInfoST(%s, %d)", MaskUtil.maskString(label), level);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeInt(level);
    }

    public static final Parcelable.Creator<DeviceInfoST> CREATOR = new Parcelable.Creator<DeviceInfoST>() {
        @Override
        public DeviceInfoST createFromParcel(Parcel in) {
            return new DeviceInfoST(in);
        }

        @Override
        public DeviceInfoST[] newArray(int size) {
            return new DeviceInfoST[size];
        }
    };
}
