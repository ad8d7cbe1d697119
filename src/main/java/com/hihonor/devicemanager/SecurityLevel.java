/*
 * Four ordered security levels, passed between processes by ordinal.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

public enum SecurityLevel implements Parcelable {
    SL1,
    SL2,
    SL3,
    SL4;

    public static final Parcelable.Creator<SecurityLevel> CREATOR = new Parcelable.Creator<SecurityLevel>() {
        @Override
        public SecurityLevel createFromParcel(Parcel in) {
            int ordinal = in.readInt();
            // An ordinal of 4 or higher falls back to SL1, the first constant, instead of failing.
            return ordinal >= SecurityLevel.values().length ? SecurityLevel.SL1 : SecurityLevel.values()[ordinal];
        }

        @Override
        public SecurityLevel[] newArray(int size) {
            return new SecurityLevel[size];
        }
    };

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        // SL1 travels as 0 and SL4 as 3, so reordering the constants changes the meaning of sent
        // values.
        dest.writeInt(ordinal());
    }
}
