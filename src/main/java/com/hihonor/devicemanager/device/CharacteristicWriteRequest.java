/*
 * Parcelable write request carrying a device id, a characteristic, a raw byte payload, an error
 * code and a boxed need-response flag. The payload is framed twice, as an explicit int length
 * followed by the array, and the reader checks that the two agree before accepting it. The only
 * constructor takes a Parcel, so every instance is unmarshalled.
 */
package com.hihonor.devicemanager.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.Characteristic;
import com.hihonor.devicemanager.ErrorCode;
import com.hihonor.devicemanager.parcelabledata.ParcelableBoolean;

public class CharacteristicWriteRequest implements Parcelable {
    public final String deviceId;

    public final Characteristic characteristic;

    public final byte[] value;

    public final ErrorCode errorCode;

    public final ParcelableBoolean needResponse;

    public CharacteristicWriteRequest(Parcel in) {
        this.deviceId = in.readString();
        this.characteristic = in.readParcelable(Characteristic.class.getClassLoader());
        int length = in.readInt();
        byte[] data = in.createByteArray();
        // The reader accepts only a non-null array whose length equals the prefix. For example, a
        // prefix of 3 followed by a 3-byte array passes, while a prefix of 3 with a 2-byte array,
        // or any null array, throws and aborts unmarshalling.
        if (data == null || data.length != length) {
            throw new RuntimeException("bad array lengths");
        }
        this.value = data;
        this.errorCode = in.readParcelable(ErrorCode.class.getClassLoader());
        this.needResponse = in.readParcelable(ParcelableBoolean.class.getClassLoader());
    }

    public static final Creator<CharacteristicWriteRequest> CREATOR = new Creator<CharacteristicWriteRequest>() {
        @Override
        public CharacteristicWriteRequest createFromParcel(Parcel in) {
            return new CharacteristicWriteRequest(in);
        }

        @Override
        public CharacteristicWriteRequest[] newArray(int size) {
            return new CharacteristicWriteRequest[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeParcelable(this.characteristic, 0);
        dest.writeInt(value == null ? 0 : value.length);
        dest.writeByteArray(this.value);
        dest.writeParcelable(this.errorCode, 0);
        dest.writeParcelable(this.needResponse, 0);
    }
}
