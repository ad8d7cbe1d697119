/*
 * Describes one device change sent between processes: which service and object changed, what kind
 * of change it was, a payload of any Parcelable type, a status code and a cloud identifier.
 * CREATOR and writeToParcel form a pair whose field order must match exactly. The nested
 * DeviceChangeType enum is itself parcelled by writeParcelable as a class name followed by its
 * ordinal. CREATOR uses the raw type, so the payload's generic type is not checked when the object
 * is read back, and a reader gets whatever Parcelable class was written.
 */
package com.hihonor.devicemanager.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备状态改变通知
 */
public class DeviceChangeNotification<T extends Parcelable> implements Parcelable {

    public static final Creator<DeviceChangeNotification> CREATOR = new Creator<DeviceChangeNotification>() {
        @Override
        public DeviceChangeNotification createFromParcel(Parcel in) {
            return new DeviceChangeNotification(in);
        }

        @Override
        public DeviceChangeNotification[] newArray(int size) {
            return new DeviceChangeNotification[size];
        }
    };
    /**
     * 服务id
     */
    public String serviceId;
    /**
     * 具体的对象ID
     */
    public String objectId;
    /**
     * 设备变更类型
     */
    public DeviceChangeType changeType;
    /**
     * 设备变更类型对应进行匹配载体对象
     */
    public T payload;

    /**
     * 状态码
     */
    public int code;

    /**
     * 设备的云端标识
     */
    public String cid;

    /**
     * Leaves every field null or zero, so a sender can fill the public fields before writing.
     */
    public DeviceChangeNotification() {
    }

    /**
     * Reads in write order: serviceId, objectId (the node id), changeType, payload, code, cid. Both parcelables are
     * resolved with this class's class loader, so the payload class must be loadable by it.
     */
    public DeviceChangeNotification(Parcel in) {
        serviceId = in.readString();
        objectId = in.readString();
        changeType = in.readParcelable(this.getClass().getClassLoader());
        payload = in.readParcelable(this.getClass().getClassLoader());
        code = in.readInt();
        cid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceId);
        dest.writeString(objectId);
        // writeParcelable writes the class name before the object, and a null changeType or
        // payload is written as a null name and read back as null.
        dest.writeParcelable(changeType, 0);
        dest.writeParcelable(payload, 0);
        dest.writeInt(code);
        dest.writeString(cid);
    }

    /**
     * Each constant is sent as its ordinal, so the wire value depends on declaration order.
     * Inserting or reordering constants changes the values both sides must agree on, while
     * appending at the end keeps the earlier values.
     */
    public enum DeviceChangeType implements Parcelable {
        /**
         * 设备在线状态改变通知
         */
        DeviceOnlineStatusChange,
        /**
         * 设备出现通知
         */
        DeviceRegisterChange,
        /**
         * 设备消失通知
         */
        DeviceUnregisterChange,
        /**
         * 设备profile改变通知
         */
        DeviceProfileChange,
        /**
         * 服务就绪通知
         */
        ServiceReady,
        /**
         * 本地nodeId改变通知
         */
        LocalDeviceNodeIdChange,
        /**
         * 设备OTA状态改变通知
         */
        DeviceOtaStatusChanged,
        /**
         * 设备OTA下载超时通知
         */
        DeviceOtaDownloadTimeoutChanged,
        /**
         * 设备OTA新版本通知
         */
        DeviceOtaNewVersionChanged,
        /**
         * 设备MCU新版本通知
         */
        DeviceOtaMCUNewVersionChanged,

        /**
         * 设备OTA自动切换设置改变通知
         */
        DeviceOtaAutoSwitchChanged,
        /**
         * 设备OTA进度改变通知
         */
        DeviceOtaProgressChanged,
        /**
         * 设备名字改变通知
         */
        DeviceNameChanged,
        /**
         * 设备状态改变通知
         */
        DeviceStatusChanged,
        /**
         * 设备特征改变通知
         */
        DeviceCharacteristicChange,
        /**
         * 设备连接状态改变通知
         */
        DeviceLinkStateChanged,
        /**
         * 耳机（耳麦）配置改变通知
         */
        DeviceEarphoneCfgChanged,
        /**
         * 设备列表改变通知
         */
        DeviceListChanged;

        public static final Creator<DeviceChangeType> CREATOR = new Creator<DeviceChangeType>() {

            @Override
            public DeviceChangeType createFromParcel(Parcel in) {
                int i = in.readInt();
                // Ordinals past the last constant yield null rather than an exception: with 18
                // constants, DeviceListChanged is 17 and 18 returns null. A negative value reaches
                // values()[i] and throws ArrayIndexOutOfBoundsException.
                if (i >= DeviceChangeType.values().length) {
                    return null;
                } else {
                    return DeviceChangeType.values()[i];
                }
            }

            @Override
            public DeviceChangeType[] newArray(int size) {
                return new DeviceChangeType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }
}
