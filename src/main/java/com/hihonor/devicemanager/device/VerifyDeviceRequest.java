/*
 * Carries a token and a Binder object to another process as a Parcelable, with the same layout as
 * the register request. The token string is written first and the strong binder second, and the
 * Parcel constructor used by CREATOR reads them back in that order.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 校验设备请求类型
 */
public class VerifyDeviceRequest implements Parcelable {

    public static final Creator<VerifyDeviceRequest> CREATOR = new Creator<VerifyDeviceRequest>() {
        @Override
        public VerifyDeviceRequest createFromParcel(Parcel source) {
            return new VerifyDeviceRequest(source);
        }

        @Override
        public VerifyDeviceRequest[] newArray(int size) {
            return new VerifyDeviceRequest[size];
        }
    };

    /**
     * 令牌
     */
    public String token;

    /**
     * 远程 binder
     */
    public IBinder remoteBinder;

    /**
     * A null Parcel leaves token and remoteBinder both null.
     */
    public VerifyDeviceRequest(Parcel in) {
        if (in != null) {
            this.token = in.readString();
            this.remoteBinder = in.readStrongBinder();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With a null destination nothing is written and no exception is raised.
        if (dest != null) {
            dest.writeString(this.token);
            dest.writeStrongBinder(this.remoteBinder);
        }
    }
}
