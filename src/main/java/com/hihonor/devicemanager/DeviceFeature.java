/*
 * Marks whether a device is foldable and crosses a Parcel as its ordinal, so NONE is 0 and
 * FOLD_SCREEN is 1; reordering the constants changes the wire value.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public enum DeviceFeature implements Parcelable {
    /**
     * 未识别到设备特征
     */
    NONE,
    /**
     * 识别到可折叠设备
     */
    FOLD_SCREEN;

    public static final Creator<DeviceFeature> CREATOR = new Creator<DeviceFeature>() {
        @Override
        public DeviceFeature createFromParcel(Parcel in) {
            int index = in.readInt();
            // Any unknown index, such as 2 or -1, falls back to NONE instead of throwing.
            if (index < 0 || index >= values().length) {
                return NONE;
            }
            return values()[index];
        }

        @Override
        public DeviceFeature[] newArray(int size) {
            return new DeviceFeature[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }
}
