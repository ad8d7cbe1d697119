/*
 * Parcelable pair of a configuration id and a type byte, constructible only from a parcel.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class GetPropertyConfig implements Parcelable {
    public static final Parcelable.Creator<GetPropertyConfig> CREATOR = new Parcelable.Creator<GetPropertyConfig>() {
        @Override
        public GetPropertyConfig createFromParcel(Parcel in) {
            return new GetPropertyConfig(in);
        }

        @Override
        public GetPropertyConfig[] newArray(int size) {
            return new GetPropertyConfig[size];
        }
    };
    /**
     * Both fields start at zero, but the only constructor overwrites them from the parcel.
     */
    public byte configType = 0;
    public long configId = 0;

    /**
     * Reads configId before configType to mirror writeToParcel; swapping the order on either side
     * would misread the long and the byte.
     */
    public GetPropertyConfig(Parcel in) {
        this.configId = in.readLong();
        this.configType = in.readByte();
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeLong(this.configId);
        dest.writeByte(this.configType);
    }
}
