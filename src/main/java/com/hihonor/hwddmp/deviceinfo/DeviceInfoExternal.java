/*
 * Holds a device's id, name, type and IP address as strings and carries them across a Parcel in
 * that order. Identity rests on deviceId alone: equals compares only that field and hashCode
 * hashes only it, so two objects with the same id but different names are equal. toString leaves
 * out deviceId and hands the IP part to DccSecurityUtils.appendToString.
 */
package com.hihonor.hwddmp.deviceinfo;

import app.quavovik.DccSecurityUtils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * Display device information class
 *
 */
public class DeviceInfoExternal implements Parcelable {
    /**
     * Device id
     */
    public String deviceId;
    /**
     * Device name
     */
    public String deviceName;
    /**
     * Device type
     */
    public String deviceType;

    /**
     * Device Ip
     */
    public String deviceIp;

    /**
     * Starts every field as an empty string rather than null, so a fresh object has a non-null
     * deviceId for equals and hashCode.
     */
    public DeviceInfoExternal() {
        this.deviceId = "";
        this.deviceName = "";
        this.deviceType = "";
        this.deviceIp = "";
    }

    /**
     * Creates a DeviceInfoExternal from a parcel
     *
     * @param in Parcel
     */
    public DeviceInfoExternal(Parcel in) {
        // All four strings are read into locals in the written order (id, name, type, IP) before
        // any field is set.
        String deviceId = in.readString();
        String deviceName = in.readString();
        String deviceType = in.readString();
        String deviceIp = in.readString();
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.deviceIp = deviceIp;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(@Nullable Object object) {
        if (this != object) {
            if (object instanceof DeviceInfoExternal) {
                DeviceInfoExternal deviceInfoExternal = (DeviceInfoExternal) object;
                // A null deviceId makes this object unequal to every other object, even one whose
                // deviceId is also null. In that case only the identity check above can return
                // true.
                if (this.deviceId == null || !this.deviceId.equals(deviceInfoExternal.deviceId)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String deviceId = this.deviceId;
        if (deviceId == null) {
            return 0;
        }
        return deviceId.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeviceInfoExternal{deviceName='");
        sb.append(this.deviceName);
        sb.append("', deviceType='");
        sb.append(this.deviceType);
        sb.append("', deviceIp ='");
        return DccSecurityUtils.appendToString(sb, this.deviceIp, "'}");
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceType);
        dest.writeString(this.deviceIp);
    }

    public static final Parcelable.Creator<DeviceInfoExternal> CREATOR = new Parcelable.Creator<DeviceInfoExternal>() {
        @Override
        public DeviceInfoExternal createFromParcel(Parcel in) {
            return new DeviceInfoExternal(in);
        }

        @Override
        public DeviceInfoExternal[] newArray(int size) {
            return new DeviceInfoExternal[size];
        }
    };
}
