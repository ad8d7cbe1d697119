/*
 * Describes a device software version and its description, parcelled as two strings, version
 * first. equals and hashCode both use the same two fields.
 */
package com.hihonor.devicemanager.ota;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 设备版本信息
 */
public class DeviceVersion implements Parcelable {

    public static final Creator<DeviceVersion> CREATOR = new Creator<DeviceVersion>() {
        @Override
        public DeviceVersion createFromParcel(Parcel in) {
            return new DeviceVersion(in);
        }

        @Override
        public DeviceVersion[] newArray(int size) {
            return new DeviceVersion[size];
        }
    };
    /**
     * 版本号
     */
    public String version;

    /**
     * 版本描述
     */
    public String description;

    /**
     * Leaves both fields null for the caller to assign.
     */
    public DeviceVersion() {
    }

    public DeviceVersion(Parcel in) {
        this.version = in.readString();
        this.description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // The exact class check means an instance of a subclass never equals a DeviceVersion.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        DeviceVersion that = (DeviceVersion) obj;

        // Objects.equals treats two nulls as equal. For example, two versions "1.0" with null
        // descriptions compare equal, and hashCode over the same fields gives them the same hash.
        return Objects.equals(this.version, that.version) && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(version, description);
    }

    @Override
    public String toString() {
        return "{ver=" + version + ", des=" + description + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.version);
        dest.writeString(this.description);
    }
}
