/*
 * Parcelable message carrying a MessageType tag, a JSON string and one slot for each of several
 * simple value types. The defaults are UNKNOWN, empty strings and zeros.
 */
package com.hihonor.ddmp.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ServiceMessage implements Parcelable {
    public MessageType type = MessageType.UNKNOWN;

    public String json = "";

    public String simpleString = "";

    public int simpleInt = 0;

    public long simpleLong = 0;

    public float simpleFloat = 0f;

    public double simpleDouble = 0;

    public ServiceMessage() {
    }

    /**
     * The field order here must mirror writeToParcel. The type is read with MessageType's class
     * loader so that its CREATOR can be found.
     */
    public ServiceMessage(Parcel in) {
        type = in.readParcelable(MessageType.class.getClassLoader());
        // Strings that were null when written are read back as null, replacing the empty-string
        // defaults.
        json = in.readString();
        simpleString = in.readString();
        simpleInt = in.readInt();
        simpleLong = in.readLong();
        simpleFloat = in.readFloat();
        simpleDouble = in.readDouble();
    }

    public static final Creator<ServiceMessage> CREATOR = new Creator<ServiceMessage>() {
        @Override
        public ServiceMessage createFromParcel(Parcel in) {
            return new ServiceMessage(in);
        }

        @Override
        public ServiceMessage[] newArray(int size) {
            return new ServiceMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelable(this.type, flags);
        dest.writeString(json);
        dest.writeString(simpleString);
        dest.writeInt(simpleInt);
        dest.writeLong(simpleLong);
        dest.writeFloat(simpleFloat);
        dest.writeDouble(simpleDouble);
    }
}
