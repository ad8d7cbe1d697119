package com.hihonor.controlcenter_aar.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A service running on a device, as DCC answers queryRunningServiceInfo.
 * Parcel order (both ends are read here): udid, businessName, deviceName, connectType.
 */
public class ServiceInfo implements Parcelable {
    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel in) {
            return new ServiceInfo(in);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };
    /**
     *  Udid of the device the service runs on
     */
    public String udid;
    /**
     *  业务名称
     */
    public String businessName;
    /**
     *  设备名称
     */
    public String deviceName;
    /**
     *  连接类型
     */
    public int connectType;

    public ServiceInfo() {

    }

    public ServiceInfo(Parcel in) {
        udid = in.readString();
        businessName = in.readString();
        deviceName = in.readString();
        connectType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(udid);
        dest.writeString(businessName);
        dest.writeString(deviceName);
        dest.writeInt(connectType);
    }
}
