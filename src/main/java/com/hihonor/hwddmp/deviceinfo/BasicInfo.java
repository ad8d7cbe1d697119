/*
 * Carries an identifier, a label and a status byte across a Parcel, and prints them with the
 * identifier passed through MaskUtil.maskString and the label as is. The Parcel constructor and
 * writeToParcel must keep the same field order (string, string, byte) so that CREATOR rebuilds the
 * values that were written.
 */
package com.hihonor.hwddmp.deviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import app.log.MaskUtil;

import java.util.Locale;

/**
 * BasicInfo contains basic device information.
 *
 */
public class BasicInfo implements Parcelable {
    /**
     * Identifier, masked when printed
     */
    public String identifier;
    /**
     * Label
     */
    public String label;
    /**
     * Status byte
     */
    public byte status;

    /**
     * Leaves every field at its default: both strings null and status 0.
     */
    public BasicInfo() {
    }

    /**
     * Creates a BasicInfo from a parcel
     *
     * @param in Parcel
     */
    public BasicInfo(Parcel in) {
        identifier = in.readString();
        label = in.readString();
        status = in.readByte();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // %03X prints status in hex padded to three digits, so a status of 10 shows as 00A.
        return String.format(Locale.ENGLISH, "Basic(%s, %s, %03X)", MaskUtil.maskString(identifier), label, status);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(label);
        dest.writeByte(status);
    }

    public static final Parcelable.Creator<BasicInfo> CREATOR = new Parcelable.Creator<BasicInfo>() {
        @Override
        public BasicInfo createFromParcel(Parcel in) {
            return new BasicInfo(in);
        }

        @Override
        public BasicInfo[] newArray(int size) {
            return new BasicInfo[size];
        }
    };
}
