/*
 * Parcelable rename request holding a device id, the new name and an error code, read and written
 * as two strings and then a parcelable. The creator is assigned in a static block, which has the
 * same effect as an inline initializer.
 */
package com.hihonor.devicemanager.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.ErrorCode;

public class DeviceNameUpdateRequest implements Parcelable {
    public final String deviceId;

    public final String deviceName;

    public final ErrorCode errorCode;

    public DeviceNameUpdateRequest(Parcel in) {
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        // The error code parcelable is resolved with the runtime class's own loader, so ErrorCode
        // must be reachable from that loader.
        this.errorCode = in.readParcelable(this.getClass().getClassLoader());
    }

    public static final Creator<DeviceNameUpdateRequest> CREATOR;

    static {
        CREATOR = new Creator<DeviceNameUpdateRequest>() {
            @Override
            public DeviceNameUpdateRequest createFromParcel(Parcel in) {
                return new DeviceNameUpdateRequest(in);
            }

            @Override
            public DeviceNameUpdateRequest[] newArray(int size) {
                return new DeviceNameUpdateRequest[size];
            }
        };
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeParcelable(this.errorCode, 0);
    }
}
