/*
 * Enum that travels through a Parcel as its ordinal, with get turning an int back into a constant.
 */
package com.hihonor.ddmp.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public enum MessageType implements Parcelable {
    UNKNOWN,
    SERVICE_VERSION;

    public static MessageType get(int value) {
        MessageType[] values = MessageType.values();
        // Out-of-range values fall back to UNKNOWN. For example, get(1) is SERVICE_VERSION, while
        // get(2) or get(-1) gives UNKNOWN.
        return value >= 0 && value < values.length ? values[value] : UNKNOWN;
    }

    public static final Parcelable.Creator<MessageType> CREATOR =
            new Parcelable.Creator<MessageType>() {
                @Override
                public MessageType createFromParcel(Parcel in) {
                    return MessageType.get(in.readInt());
                }

                @Override
                public MessageType[] newArray(int size) {
                    return new MessageType[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The wire value is the ordinal, so reordering or inserting constants changes how values
        // already written will decode.
        dest.writeInt(this.ordinal());
    }
}
