/*
 * Kinds of message the file service can deliver, carried as their ordinal int. CREATOR decodes
 * through get, so an unrecognised index maps to UNKNOWN rather than failing.
 */
package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * class that respresents messagetype
 */
public enum MessageType implements Parcelable {
    UNKNOWN
    , SERVICE_VERSION
    ;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<MessageType> CREATOR = new Creator<MessageType>() {
        @Override
        public MessageType createFromParcel(Parcel in) {
            return MessageType.get(in.readInt());
        }

        @Override
        public MessageType[] newArray(int size) {
            return new MessageType[size];
        }
    };

    /**
     * get type by int value
     *
     * @param i index value
     * @return type object
     */
    public static MessageType get(int i) {
        MessageType[] values = MessageType.values();
        // Indices outside 0..1, such as 2 or -1, return UNKNOWN. UNKNOWN is also the default type
        // of a freshly built ServiceMessage.
        return (i >= 0 && i < values.length) ? values[i] : UNKNOWN;
    }
}
