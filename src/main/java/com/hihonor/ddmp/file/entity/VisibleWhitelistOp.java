/*
 * Two whitelist operations, ADD and SUB, are sent as their ordinal int, and CREATOR rebuilds them
 * through get.
 */
package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * class that represent whitelist op
 */
public enum VisibleWhitelistOp implements Parcelable {
    ADD,
    SUB;

    public static final Parcelable.Creator<VisibleWhitelistOp> CREATOR = new Parcelable.Creator<VisibleWhitelistOp>() {
        @Override
        public VisibleWhitelistOp createFromParcel(Parcel in) {
            return get(in.readInt());
        }

        @Override
        public VisibleWhitelistOp[] newArray(int size) {
            return new VisibleWhitelistOp[size];
        }
    };

    public static VisibleWhitelistOp get(int index) {
        VisibleWhitelistOp[] values = VisibleWhitelistOp.values();
        // Any index other than 0 or 1, such as 7 or -1, yields ADD, so a bad value decodes as ADD
        // instead of throwing. Both ends must keep the constants in this order.
        return (index >= 0 && index < values.length) ? values[index] : ADD;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
