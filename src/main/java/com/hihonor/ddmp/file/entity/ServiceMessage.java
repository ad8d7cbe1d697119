/*
 * A mutable message carrier: a MessageType tag plus a JSON string and one slot each for a plain
 * string, int, long, float and double, so a single value can travel without JSON encoding.
 * writeToParcel and the Parcel constructor handle the seven fields in the same order. The
 * no-argument constructor leaves the defaults below for the caller to overwrite.
 */
package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * class that represent the service message delivered from the file service.
 */
public class ServiceMessage implements Parcelable {
    /**
     * Defaults to UNKNOWN. On the receiving side, MessageType's CREATOR also turns unrecognised
     * ordinals back into UNKNOWN.
     */
    public MessageType type = MessageType.UNKNOWN;

    public String json = "";

    /**
     * delivery the simple string, instead of encoding into json key value,<br/>
     * then read {@link ServiceMessage#simpleString} to get. so as of the following.
     */
    public String simpleString = "";
    public int simpleInt = 0;
    public long simpleLong = 0;
    public float simpleFloat = 0;
    public double simpleDouble = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelable(type, flags);
        dest.writeString(json);
        dest.writeString(simpleString);
        dest.writeInt(simpleInt);
        dest.writeLong(simpleLong);
        dest.writeFloat(simpleFloat);
        dest.writeDouble(simpleDouble);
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

    public ServiceMessage() {
    }

    public ServiceMessage(Parcel in) {
        // Reads follow the write order exactly. The type is nested with MessageType's class loader
        // so readParcelable can find its CREATOR.
        type = in.readParcelable(MessageType.class.getClassLoader());
        json = in.readString();
        simpleString = in.readString();
        simpleInt = in.readInt();
        simpleLong = in.readLong();
        simpleFloat = in.readFloat();
        simpleDouble = in.readDouble();
    }
}
