/*
 * Sends a boolean as a single int through a Parcel: writeToParcel writes 1 or 0 and the Parcel
 * constructor reads it back, so CREATOR restores the value that was written.
 */
package com.hihonor.devicemanager.parcelabledata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One boolean value carried as a Parcelable.
 */
public class ParcelableBoolean implements Parcelable {
    public boolean value;

    public ParcelableBoolean(Parcel in) {
        // Any nonzero int reads as true, so a sender writing 2 still gives true; only 0 gives
        // false.
        value = in.readInt() != 0;
    }

    public static final Creator<ParcelableBoolean> CREATOR = new Creator<ParcelableBoolean>() {
        @Override
        public ParcelableBoolean createFromParcel(Parcel in) {
            return new ParcelableBoolean(in);
        }

        @Override
        public ParcelableBoolean[] newArray(int size) {
            return new ParcelableBoolean[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 or 0 because the format is an int, not a byte.
        dest.writeInt(value ? 1 : 0);
    }
}
