/*
 * Parcelable request naming a device, a characteristic and a callback binder. The Parcel
 * constructor and writeToParcel must keep the same field order (string, parcelable, binder), or
 * every later field is misread.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.Characteristic;

public class CharacteristicReadRequest implements Parcelable {

    public CharacteristicReadRequest(Parcel in) {
        this.deviceId = in.readString();
        // Passing Characteristic's own class loader lets the parcelable's CREATOR be found when
        // this is unmarshalled in another process.
        this.characteristic = in.readParcelable(Characteristic.class.getClassLoader());
        this.callback = in.readStrongBinder();
    }

    public static final Creator<CharacteristicReadRequest> CREATOR = new Creator<CharacteristicReadRequest>() {
        @Override
        public CharacteristicReadRequest createFromParcel(Parcel in) {
            return new CharacteristicReadRequest(in);
        }

        @Override
        public CharacteristicReadRequest[] newArray(int size) {
            return new CharacteristicReadRequest[size];
        }
    };

    public final String deviceId;

    public final Characteristic characteristic;

    public final IBinder callback;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        // Written with flags 0, whatever flags were passed to this method.
        dest.writeParcelable(this.characteristic, 0);
        dest.writeStrongBinder(callback);
    }
}
