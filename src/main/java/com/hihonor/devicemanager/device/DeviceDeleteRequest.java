/*
 * Parcelable delete request holding a service id, a list of device ids, a callback binder and a
 * byte of flags, read and written in that order. A null parcel gives an empty id list, a null
 * service id, a null callback and zero flags. writeToParcel writes nothing for a null destination.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DeviceDeleteRequest implements Parcelable {
    public final ArrayList deviceIds;
    public byte flags;
    public String serviceId;
    public IBinder callback;

    public DeviceDeleteRequest(Parcel in) {
        this.deviceIds = new ArrayList<>();
        if(in != null) {
            this.serviceId = in.readString();
            ClassLoader cl = String.class.getClassLoader();
            in.readList(this.deviceIds, cl);
            callback = in.readStrongBinder();
            flags = in.readByte();
        }
    }

    public static final Creator<DeviceDeleteRequest> CREATOR = new Creator<DeviceDeleteRequest>() {
        @Override
        public DeviceDeleteRequest createFromParcel(Parcel in) {
            return new DeviceDeleteRequest(in);
        }

        @Override
        public DeviceDeleteRequest[] newArray(int size) {
            return new DeviceDeleteRequest[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if(dest != null) {
            dest.writeString(this.serviceId);
            dest.writeList(this.deviceIds);
            dest.writeStrongBinder(this.callback);
            // Writes the field this.flags, not the method's flags argument, which shadows the
            // field inside this method.
            dest.writeByte(this.flags);
        }
    }
}
