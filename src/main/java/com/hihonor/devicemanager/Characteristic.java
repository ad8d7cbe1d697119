/*
 * Carries one int across a Parcel: the constructor reads exactly the single int that writeToParcel
 * writes, and CREATOR builds instances through that constructor, so a written Characteristic comes
 * back with the same type.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device characteristic; only its type is read (3 and 4 are dispatched to device listeners).
 */
public class Characteristic implements Parcelable {
    public int type;

    /**
     * Reads the same one int that writeToParcel writes; adding a field means changing both in the
     * same order.
     */
    public Characteristic(Parcel in) {
        type = in.readInt();
    }

    public static final Creator<Characteristic> CREATOR = new Creator<Characteristic>() {
        @Override
        public Characteristic createFromParcel(Parcel in) {
            return new Characteristic(in);
        }

        @Override
        public Characteristic[] newArray(int size) {
            return new Characteristic[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
    }
}
