/*
 * Parcelable request for the user ID of a peer Windows device, carrying the device ID and the
 * requesting app ID. getWindowsUserId in the service core returns an empty string unless both are
 * non-empty.
 */
package com.hihonor.ddmp.data.request;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class WindowsUserIdRequest implements Parcelable {
    public String deviceId;
    public String appId;

    /**
     * Leaves both fields null until the caller sets them.
     */
    public WindowsUserIdRequest() {}

    /**
     * Read order, deviceId then appId, must mirror writeToParcel.
     */
    public WindowsUserIdRequest(Parcel in) {
        deviceId = in.readString();
        appId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(appId);
    }

    public static final Parcelable.Creator<WindowsUserIdRequest> CREATOR =
            new Parcelable.Creator<WindowsUserIdRequest>() {
                @Override
                public WindowsUserIdRequest createFromParcel(Parcel in) {
                    return new WindowsUserIdRequest(in);
                }

                @Override
                public WindowsUserIdRequest[] newArray(int size) {
                    return new WindowsUserIdRequest[size];
                }
            };
}
