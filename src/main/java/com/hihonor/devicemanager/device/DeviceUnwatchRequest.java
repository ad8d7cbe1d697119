/*
 * Parcelable request to stop watching a device, carrying the device id, package name, callback
 * binder and an int of flags. The local constructor leaves packageName null and flags 0. The
 * Parcel constructor and writeToParcel share one field order, and both do nothing on a null
 * argument.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.devices.watch.DeviceWatcher2;

public class DeviceUnwatchRequest implements Parcelable {
    public String deviceId;

    public String packageName;

    public IBinder callback;
    public int flags;

    /**
     * The dispatcher is stored directly in the IBinder field, so for this to compile it must
     * itself be a binder; writeToParcel then sends it as a strong binder.
     */
    public DeviceUnwatchRequest(String deviceId, DeviceWatcher2.NotificationDispatcher callback) {
        super();
        this.deviceId = deviceId;
        this.packageName = null;
        this.callback = callback;
        this.flags = 0;
    }

    public DeviceUnwatchRequest(Parcel in) {
        super();
        if (in == null) {
            return;
        }

        this.deviceId = in.readString();
        this.packageName = in.readString();
        this.callback = in.readStrongBinder();
        this.flags = in.readInt();
    }

    public static final Creator<DeviceUnwatchRequest> CREATOR = new Creator<DeviceUnwatchRequest>() {
        @Override
        public DeviceUnwatchRequest createFromParcel(Parcel in) {
            return new DeviceUnwatchRequest(in);
        }

        @Override
        public DeviceUnwatchRequest[] newArray(int size) {
            return new DeviceUnwatchRequest[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }

        dest.writeString(this.deviceId);
        dest.writeString(this.packageName);
        dest.writeStrongBinder(this.callback);
        dest.writeInt(this.flags);
    }
}
