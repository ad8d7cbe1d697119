/*
 * Parcelable unsubscribe request with the same layout as the subscription request: device id, raw
 * map of grouped properties, package name, error code. Reading and writing share that order and
 * both do nothing on a null argument. A null parcel therefore yields an empty properties map with
 * a null id, package and error code.
 */
package com.hihonor.devicemanager.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.ErrorCode;

import java.util.HashMap;

/**
 * Request for unsubscribing from property updates of a device.
 */
public class PropertyUnsubRequest implements Parcelable {
    /**
     * Target device's ID
     */
    public String deviceId;

    /**
     * Grouped target properties of a device.
     */
    public HashMap properties;

    /**
     * Package name of the caller.
     */
    public String packageName;

    /**
     * Result data.
     */
    public ErrorCode errorCode;

    public PropertyUnsubRequest(Parcel in) {
        this.properties = new HashMap();
        if (in != null) {
            this.deviceId = in.readString();
            // This replaces the empty map set above, which remains only when no parcel is given;
            // the map's values are rebuilt with a null loader.
            this.properties = in.readHashMap(null);
            this.packageName = in.readString();
            // The error code is looked up through the runtime class's loader, so ErrorCode must be
            // reachable from that loader.
            this.errorCode = in.readParcelable(this.getClass().getClassLoader());
        }
    }

    public static final Creator<PropertyUnsubRequest> CREATOR = new Creator<PropertyUnsubRequest>() {
        @Override
        public PropertyUnsubRequest createFromParcel(Parcel in) {
            return new PropertyUnsubRequest(in);
        }

        @Override
        public PropertyUnsubRequest[] newArray(int size) {
            return new PropertyUnsubRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(dest != null) {
            dest.writeString(this.deviceId);
            dest.writeMap(this.properties);
            dest.writeString(this.packageName);
            dest.writeParcelable(this.errorCode, 0);
        }
    }
}
