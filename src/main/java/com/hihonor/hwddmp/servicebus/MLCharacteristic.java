package com.hihonor.hwddmp.servicebus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The characteristic an MLink data callback names. Its parcel layout is not in this code: it is
 * chosen here as the characteristic's uuid string followed by its properties int.
 */
public final class MLCharacteristic implements Parcelable {
    public static final Creator<MLCharacteristic> CREATOR = new Creator<MLCharacteristic>() {
        @Override
        public MLCharacteristic createFromParcel(Parcel source) {
            MLCharacteristic characteristic = new MLCharacteristic();
            characteristic.uuid = source.readString();
            characteristic.properties = source.readInt();
            return characteristic;
        }

        @Override
        public MLCharacteristic[] newArray(int size) {
            return new MLCharacteristic[size];
        }
    };

    public String uuid;
    public int properties;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeInt(properties);
    }
}
