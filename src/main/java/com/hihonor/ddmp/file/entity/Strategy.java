/*
 * Two strategy kinds, ATOM and NON_ATOM, are parcelled as their ordinal int, and CREATOR decodes
 * them through get.
 */
package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * class that represent Strategy
 */
public enum Strategy implements Parcelable {
    ATOM,
    NON_ATOM;

    public static final Parcelable.Creator<Strategy> CREATOR = new Parcelable.Creator<Strategy>() {
        @Override
        public Strategy createFromParcel(Parcel parcel) {
            return get(parcel.readInt());
        }

        @Override
        public Strategy[] newArray(int i) {
            return new Strategy[i];
        }
    };

    public static Strategy get(int index) {
        Strategy[] values = Strategy.values();
        // Out-of-range indices fall back to ATOM, so 2 or -1 both yield ATOM. Because decoding is
        // by ordinal, both ends must declare the constants in the same order.
        return (index >= 0 && index < values.length) ? values[index] : ATOM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeInt(ordinal());
    }
}
