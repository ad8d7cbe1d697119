/*
 * Wraps an opaque byte array of filter data for passing through a Parcel. writeToParcel writes the
 * array length as an int and then the array with writeByteArray, and the Parcel constructor reads
 * them back in that order.
 */
package com.hihonor.hwddmp.deviceinfo;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Device filter client class
 *
 */
public class DeviceFilter implements Parcelable {
    /**
     * The filter data
     */
    public final byte[] filterData;

    /**
     * Creates a DeviceFilter from a parcel
     *
     * @param parcel Parcel
     */
    public DeviceFilter(Parcel parcel) {
        int size = parcel.readInt();
        // Rejects a negative size, or one larger than the bytes left in the parcel, before
        // allocating. A size of 1000 with 40 bytes remaining throws BadParcelableException.
        if (size < 0 || size > parcel.dataAvail()) {
            throw new BadParcelableException("Invalid filter data length: " + size);
        }
        this.filterData = new byte[size];
        parcel.readByteArray(this.filterData);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.filterData.length);
        dest.writeByteArray(this.filterData);
    }

    public static final Parcelable.Creator<DeviceFilter> CREATOR = new Parcelable.Creator<DeviceFilter>() {
        @Override
        public DeviceFilter createFromParcel(Parcel parcel) {
            return new DeviceFilter(parcel);
        }

        @Override
        public DeviceFilter[] newArray(int size) {
            return new DeviceFilter[size];
        }
    };
}
