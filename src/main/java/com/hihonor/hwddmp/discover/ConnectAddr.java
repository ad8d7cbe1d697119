/*
 * Holds a link type, address string and port for one way of reaching a device, and carries them
 * across a Parcel. The constructor reads the fields in the same order writeToParcel writes them
 * (type ordinal, address, port), so the two must be changed together.
 */
package com.hihonor.hwddmp.discover;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import app.link.LinkType;

/**
 * Connect address information.
 */
public class ConnectAddr implements Parcelable {
    public final String address;
    public LinkType connectType;
    public final int port;

    public ConnectAddr(Parcel in) {
        int typeInt = in.readInt();
        // An ordinal outside the LinkType range leaves connectType null, including the -1 written
        // for a null type.
        if (typeInt >= 0 && typeInt < LinkType.values().length) {
            this.connectType = LinkType.values()[typeInt];
        }
        this.address = in.readString();
        this.port = in.readInt();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!(obj instanceof ConnectAddr)) {
            return false;
        }

        ConnectAddr connAddrObj = (ConnectAddr) obj;
        // All three fields take part, and they are the same fields hashed in hashCode, so equal
        // addresses hash alike.
        return this.port == connAddrObj.port
            && this.connectType == connAddrObj.connectType
            && Objects.equals(this.address, connAddrObj.address);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(connectType, address, port);
    }

    @Override
    public final String toString() {
        // Only the link type is printed; address and port are left out.
        return "ConnectAddr{"
            + "mConnectType=" + connectType
            + '}';
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        if (connectType == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(connectType.ordinal());
        }
        dest.writeString(address);
        dest.writeInt(port);
    }

    /**
     * Rebuilds instances through the Parcel constructor when a Parcel reads them back.
     */
    public static final Creator<ConnectAddr> CREATOR = new Creator<ConnectAddr>() {
        @Override
        public ConnectAddr createFromParcel(Parcel in) {
            return new ConnectAddr(in);
        }

        @Override
        public ConnectAddr[] newArray(int size) {
            return new ConnectAddr[size];
        }
    };
}
