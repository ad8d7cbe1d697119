/*
 * Describes a peripheral device by uuid, name, type, IP address and a list of capability strings,
 * and passes all five through a Parcel in that order. equals and hashCode use only uuid, name and
 * type, so two peripherals that differ only in IP address or capabilities are equal and hash
 * alike. clone is shallow, and toString shows only name and type.
 */
package com.hihonor.hwddmp.deviceinfo;

import app.quavovik.DccSecurityUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Objects;

/**
 * peripheral class
 *
 */
public class Peripheral implements Parcelable, Cloneable {
    /**
     * Device id
     */
    public String uuid;

    /**
     * Device name
     */
    public String name;

    /**
     * Device type
     */
    public String type;

    /**
     * Device IpAddress
     */
    public String ipAddress;

    /**
     * Device capability
     */
    public final ArrayList<String> capabilities = new ArrayList<>();

    /**
     * Creates a Peripheral from a parcel
     *
     * @param in Parcel
     */
    public Peripheral(Parcel in) {
        this.uuid = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        this.ipAddress = in.readString();
        // The capabilities field is final, so the list read from the parcel is filled into the
        // existing empty list rather than assigned.
        in.readStringList(this.capabilities);
    }

    @Override
    public final Object clone() {
        try {
            // Object.clone copies field references, so the clone shares the same capabilities
            // list, and a change to that list shows in both objects.
            return super.clone();
        } catch (CloneNotSupportedException exception) {
            // On failure the error is logged under the tag Peripheral and null is returned.
            Log.e("Peripheral", "Exception:" + exception.getMessage());
            return null;
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || !(object instanceof Peripheral)) {
            return false;
        }
        Peripheral peripheral = (Peripheral) object;
        return Objects.equals(this.uuid, peripheral.uuid) && Objects.equals(this.name, peripheral.name)
                && Objects.equals(this.type, peripheral.type);
    }

    @Override
    public final int hashCode() {
        // Summing the three field hashes keeps hashCode consistent with equals; a null field
        // contributes 0.
        return Objects.hashCode(this.uuid) + Objects.hashCode(this.name) + Objects.hashCode(this.type);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Peripheral{name ='");
        sb.append(this.name);
        sb.append("', type ='");
        return DccSecurityUtils.appendToString(sb, this.type, "'}");
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.ipAddress);
        dest.writeStringList(this.capabilities);
    }

    public static final Parcelable.Creator<Peripheral> CREATOR = new Parcelable.Creator<Peripheral>() {
        @Override
        public Peripheral createFromParcel(Parcel in) {
            return new Peripheral(in);
        }

        @Override
        public Peripheral[] newArray(int size) {
            return new Peripheral[size];
        }
    };
}
