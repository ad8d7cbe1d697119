/*
 * Lists device product kinds and parcels each one as its ordinal, so declaration order is the wire
 * format: TV is 0 and EarPhone is 11.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

public enum DeviceProductType implements Parcelable {

    TV,

    Phone,

    Watch,

    PC,

    Pad,

    Unknown,

    TripartiteBleDevice,

    SelfProducedBleDevice,

    FoldPhone,

    Car,

    Printer,

    EarPhone;

    public final int describeContents() {
        return 0;
    }

    public static final Creator<DeviceProductType> CREATOR = new Creator() {

        public final DeviceProductType createFromParcel(Parcel source) {
            int index = source.readInt();
            // An index outside 0 to 11 reads back as Unknown instead of throwing.
            if (index < 0 || index >= values().length) {
                return DeviceProductType.Unknown;
            }

            return DeviceProductType.values()[index];
        }

        public final DeviceProductType[] newArray(int size) {
            return new DeviceProductType[size];
        }
    };

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
