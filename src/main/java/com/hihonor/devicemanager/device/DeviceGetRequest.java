package com.hihonor.devicemanager.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.DeviceFilter;

/**
 * Request for getting a device list.
 */
public class DeviceGetRequest implements Parcelable {
    /**
     * Device filter
     */
    public final DeviceFilter filter;

    /**
     * Package name of the caller
     */
    public final String packageName;

    /**
     * RequestId of the caller
     */
    public final String requestId;

    /**
     * Construct from its parameters.
     *
     * @param filter      to select devices
     * @param packageName of the caller
     * @param requestId   of the caller
     */
    public DeviceGetRequest(DeviceFilter filter, String packageName, String requestId) {
        this.filter = filter;
        this.packageName = packageName;
        this.requestId = requestId;
    }

    /**
     * Reads in the order writeToParcel writes: filter, package name, request id.
     */
    public DeviceGetRequest(Parcel in) {
        this.filter = in.readParcelable(DeviceFilter.class.getClassLoader());
        this.packageName = in.readString();
        this.requestId = in.readString();
    }

    public static final Creator<DeviceGetRequest> CREATOR = new Creator<DeviceGetRequest>() {
        @Override
        public DeviceGetRequest createFromParcel(Parcel in) {
            return new DeviceGetRequest(in);
        }

        @Override
        public DeviceGetRequest[] newArray(int size) {
            return new DeviceGetRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the filter receives the caller's flags; the strings are written as they are. A null
        // filter reads back as null.
        dest.writeParcelable(this.filter, flags);
        dest.writeString(this.packageName);
        dest.writeString(this.requestId);
    }
}
