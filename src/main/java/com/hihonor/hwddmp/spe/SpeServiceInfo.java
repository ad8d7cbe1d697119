/*
 * Carries the identity of one service (device, type, id, class and package names) and a static
 * flag. writeToParcel sends it through a Parcel and the Parcel constructor reads it back in the
 * same field order, while toString renders the fields as JSON.
 */
package com.hihonor.hwddmp.spe;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeServiceInfo implements Parcelable {
    public String deviceId;

    public String serviceType;

    public String serviceId;

    public String className;

    public String packageName;

    public boolean isStatic;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // putOpt skips null fields, so unset strings are left out of the JSON; a JSONException
        // yields an empty string.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("deviceId", deviceId);
            jsonObject.putOpt("serviceType", serviceType);
            jsonObject.putOpt("serviceId", serviceId);
            jsonObject.putOpt("className", className);
            jsonObject.putOpt("packageName", packageName);
            jsonObject.putOpt("isStatic", isStatic);
            return jsonObject.toString();
        } catch (JSONException e) {
            Log.e("SPE", "serialize err");
            return "";
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(deviceId);
        parcel.writeString(serviceType);
        parcel.writeString(serviceId);
        parcel.writeString(className);
        parcel.writeString(packageName);
        // The boolean is written as 1 or 0, and the write order must match the reads in the Parcel
        // constructor.
        parcel.writeInt(isStatic ? 1 : 0);
    }

    public static final Creator<SpeServiceInfo> CREATOR = new Creator<SpeServiceInfo>() {

        @Override
        public final SpeServiceInfo createFromParcel(Parcel parcel) {
            // Delegates to the Parcel constructor.
            return new SpeServiceInfo(parcel);
        }

        @Override
        public final SpeServiceInfo[] newArray(int i) {
            return new SpeServiceInfo[i];
        }
    };

    public SpeServiceInfo() {
    }

    public SpeServiceInfo(Parcel parcel) {
        deviceId = parcel.readString();
        serviceType = parcel.readString();
        serviceId = parcel.readString();
        className = parcel.readString();
        packageName = parcel.readString();
        // Any nonzero int reads as true.
        isStatic = parcel.readInt() != 0;
    }
}
