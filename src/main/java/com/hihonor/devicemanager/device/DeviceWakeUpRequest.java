/*
 * Parcelable wake-up request with a device id and a callback binder, written and read as a string
 * followed by a strong binder. Both fields are final and set only by the Parcel constructor, so
 * every instance is unmarshalled rather than built directly.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class DeviceWakeUpRequest implements Parcelable {

    public DeviceWakeUpRequest(Parcel in) {
        this.deviceId = in.readString();
        this.callback = in.readStrongBinder();
    }

    public static final Creator<DeviceWakeUpRequest> CREATOR = new Creator<DeviceWakeUpRequest>() {
        @Override
        public DeviceWakeUpRequest createFromParcel(Parcel in) {
            return new DeviceWakeUpRequest(in);
        }

        @Override
        public DeviceWakeUpRequest[] newArray(int size) {
            return new DeviceWakeUpRequest[size];
        }
    };

    public final String deviceId;

    public final IBinder callback;

    public int describeContents() {

        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeStrongBinder(this.callback);

    }
}
