/*
 * Four storage kinds are parcelled as their ordinal int and rebuilt from that int by CREATOR.
 */
package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * class that represent type of lake
 */
public enum LakeType implements Parcelable {
    DISK,
    SD_CARD,
    USB,
    HDD;

    public static final Parcelable.Creator<LakeType> CREATOR = new Creator<LakeType>() {
        @Override
        public LakeType createFromParcel(Parcel parcel) {
            int value = parcel.readInt();
            // An int at or beyond the number of constants, such as 4, decodes as DISK instead of
            // indexing past the array.
            if (value >= LakeType.values().length) {
                return DISK;
            }
            return LakeType.values()[value];
        }

        @Override
        public LakeType[] newArray(int i) {
            return new LakeType[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ordinal());
    }
}
