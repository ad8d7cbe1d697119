/*
 * Parcelable refresh request with an int refresh type, a callback binder, a device id and a
 * package name. The reader and writer walk these four fields in identical order. Adding or moving
 * a field on one side only would shift every later read.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class DeviceRefreshRequest implements Parcelable {
    public final int refreshType;
    public final IBinder callback;
    public final String deviceId;
    public final String packageName;

    public DeviceRefreshRequest(Parcel in) {
        refreshType = in.readInt();
        callback = in.readStrongBinder();
        deviceId = in.readString();
        packageName = in.readString();
    }

    public static final Creator<DeviceRefreshRequest> CREATOR = new Creator<DeviceRefreshRequest>() {
        @Override
        public DeviceRefreshRequest createFromParcel(Parcel in) {
            return new DeviceRefreshRequest(in);
        }

        @Override
        public DeviceRefreshRequest[] newArray(int size) {
            return new DeviceRefreshRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(refreshType);
        dest.writeStrongBinder(callback);
        dest.writeString(deviceId);
        dest.writeString(packageName);
    }
}
