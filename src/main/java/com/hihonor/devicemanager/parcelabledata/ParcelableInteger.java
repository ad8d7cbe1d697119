/*
 * Sends a single int through a Parcel: the Parcel constructor reads the one int that writeToParcel
 * writes, and CREATOR builds instances through that constructor, so the value round-trips
 * unchanged.
 */
package com.hihonor.devicemanager.parcelabledata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One int value carried as a Parcelable.
 */
public class ParcelableInteger implements Parcelable {
    public int value;

    public ParcelableInteger(Parcel in) {
        // The only field in the format; reads and writes must stay symmetric.
        value = in.readInt();
    }

    public static final Creator<ParcelableInteger> CREATOR = new Creator<ParcelableInteger>() {
        @Override
        public ParcelableInteger createFromParcel(Parcel in) {
            return new ParcelableInteger(in);
        }

        @Override
        public ParcelableInteger[] newArray(int size) {
            return new ParcelableInteger[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }
}
