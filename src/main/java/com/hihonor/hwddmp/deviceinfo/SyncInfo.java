package com.hihonor.hwddmp.deviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * SyncInfo
 *
 */
public class SyncInfo implements Parcelable {

    /**
     * Map of synchronized entries
     */
    public final HashMap entries = new HashMap();

    /**
     * Creates a new empty SyncInfo object
     */
    public SyncInfo() {
    }

    /**
     * Creates a new SyncInfo object from a parcel
     *
     * @param in Parcel
     */
    public SyncInfo(Parcel in) {
        in.readMap(entries, Integer.class.getClassLoader());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(entries);
    }

    public static final Parcelable.Creator<SyncInfo> CREATOR = new Parcelable.Creator<SyncInfo>() {
        @Override
        public SyncInfo createFromParcel(Parcel in) {
            return new SyncInfo(in);
        }

        @Override
        public SyncInfo[] newArray(int size) {
            return new SyncInfo[size];
        }
    };
}
