/*
 * Moves connection details across a Parcel: a connect type and host, account and description
 * strings, all final. The type is not written directly: writeToParcel stores ErrorMessages.ordinal
 * of it, and the Parcel constructor looks that index up in the array from
 * ErrorMessages.createValues(4).
 */
package com.hihonor.hwddmp.deviceinfo;

import app.quavovik.ErrorMessages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Information class for node connection management
 *
 */
public class ConnectInformation implements Parcelable {
    /**
     * Connect type
     */
    public final int connectType;

    /**
     * Host
     */
    public final String host;

    /**
     * Account
     */
    public final String account;

    /**
     * Description
     */
    public final String description;

    /**
     * Creates a ConnectInformation from a parcel
     *
     * @param in Parcel
     */
    public ConnectInformation(Parcel in) {
        // The int read here is the index that writeToParcel stored, so a round trip turns the type
        // into an index and back. An index of -1, or any index at or past the array length, takes
        // the else branch.
        int connectTypeIndex = in.readInt();
        // Out-of-range indexes fall back to type 4
        if (connectTypeIndex >= 0 && connectTypeIndex < ErrorMessages.createValues(4).length) {
            this.connectType = ErrorMessages.createValues(4)[connectTypeIndex];
        } else {
            this.connectType = 4;
        }
        // The strings must be read in the order writeToParcel writes them: host, account,
        // description.
        this.host = in.readString();
        this.account = in.readString();
        this.description = in.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ErrorMessages.ordinal(this.connectType));
        dest.writeString(this.host);
        dest.writeString(this.account);
        dest.writeString(this.description);
    }

    public static final Parcelable.Creator<ConnectInformation> CREATOR = new Parcelable.Creator<ConnectInformation>() {
        @Override
        public ConnectInformation createFromParcel(Parcel in) {
            return new ConnectInformation(in);
        }

        @Override
        public ConnectInformation[] newArray(int size) {
            return new ConnectInformation[size];
        }
    };
}
