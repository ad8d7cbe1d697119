/*
 * Two-state online flag that crosses process boundaries as its ordinal.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

public enum OnlineStatus implements Parcelable {
    Online,
    Offline;

    public static final Parcelable.Creator<OnlineStatus> CREATOR = new Parcelable.Creator<OnlineStatus>() {
        @Override
        public OnlineStatus createFromParcel(Parcel in) {
            int ordinal = in.readInt();
            // An ordinal at or past the constant count, such as 2, decodes as Online rather than
            // throwing; the writer only emits 0 or 1.
            return ordinal >= OnlineStatus.values().length ? OnlineStatus.Online : OnlineStatus.values()[ordinal];
        }

        @Override
        public OnlineStatus[] newArray(int size) {
            return new OnlineStatus[size];
        }
    };

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        // Sends the ordinal, so constant order is part of the parcel format.
        dest.writeInt(ordinal());
    }
}
