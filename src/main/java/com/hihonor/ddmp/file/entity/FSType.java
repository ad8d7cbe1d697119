/*
 * Two file system kinds, RDFS and RMFS, are sent between processes as their ordinal int.
 * writeToParcel writes ordinal(), and CREATOR reads the int back through get.
 */
package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

public enum FSType implements Parcelable {
    RDFS,
    RMFS;

    public static final Parcelable.Creator<FSType> CREATOR = new Creator<FSType>() {
        @Override
        public FSType createFromParcel(Parcel parcel) {
            return get(parcel.readInt());
        }

        @Override
        public FSType[] newArray(int i) {
            return new FSType[i];
        }
    };

    public static FSType get(int index) {
        FSType[] values = values();
        // Any index outside 0..1, such as 5 or -1, yields RDFS. Because the encoding is the
        // ordinal, both ends must declare the constants in the same order.
        return (index >= 0 && index < values.length) ? values[index] : RDFS;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ordinal());
    }
}
