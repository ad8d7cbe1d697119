/*
 * Holds a single key string sent through a Parcel. The key is final and is set only by the Parcel
 * constructor that CREATOR uses.
 */
package com.hihonor.devicemanager.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 注册信息
 */
public class RegisterInfo implements Parcelable {

    public static final Creator<RegisterInfo> CREATOR = new Creator<RegisterInfo>() {
        @Override
        public RegisterInfo createFromParcel(Parcel source) {
            return new RegisterInfo(source);
        }

        @Override
        public RegisterInfo[] newArray(int size) {
            return new RegisterInfo[size];
        }
    };
    /**
     * 标识码
     */
    public final String key;

    public RegisterInfo(Parcel in) {
        // A null key written by writeString reads back as null.
        key = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }

}
