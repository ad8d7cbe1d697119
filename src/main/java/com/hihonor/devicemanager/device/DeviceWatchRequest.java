/*
 * Parcelable request to watch a device, holding a device id, package name, callback binder and an
 * int watch mode. The local constructor leaves packageName null. The Parcel constructor returns
 * early on null, which leaves null fields and a watch mode of 0, and writeToParcel writes nothing
 * for a null destination.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.devices.watch.DeviceWatcher2;

public class DeviceWatchRequest implements Parcelable {
    public String deviceId;
    public String packageName;
    public IBinder callback;
    public int watchMode;

    /**
     * The notification dispatcher goes into the IBinder field, so it must be a binder; watchMode
     * is passed through unchanged and sent as a plain int.
     */
    public DeviceWatchRequest(String deviceId, DeviceWatcher2.NotificationDispatcher callback, int watchMode) {
        super();
        this.deviceId = deviceId;
        packageName = null;
        this.callback = callback;
        this.watchMode = watchMode;
    }

    public DeviceWatchRequest(Parcel in) {
        super();
        if (in == null) {
            return;
        }

        deviceId = in.readString();
        packageName = in.readString();
        callback = in.readStrongBinder();
        watchMode = in.readInt();
    }

    public static final Creator<DeviceWatchRequest> CREATOR = new Creator<DeviceWatchRequest>() {
        @Override
        public DeviceWatchRequest createFromParcel(Parcel in) {
            return new DeviceWatchRequest(in);
        }

        @Override
        public DeviceWatchRequest[] newArray(int size) {
            return new DeviceWatchRequest[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }

        dest.writeString(deviceId);
        dest.writeString(packageName);
        dest.writeStrongBinder(callback);
        dest.writeInt(watchMode);
    }
}
