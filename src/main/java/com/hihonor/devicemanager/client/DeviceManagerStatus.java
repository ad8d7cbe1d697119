package com.hihonor.devicemanager.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Device Manager status codes.
 */
public enum DeviceManagerStatus implements Parcelable {
    /**
     * The operate is successful.
     */
    SUCCESS(0),

    /**
     * The caller failed to connect to remote service.
     */
    SERVICE_NOT_CONNECT(1),

    /**
     * Invalid input, e.g. null pointer.
     */
    INVALID_ARGUMENT(2),

    PERMISSION_DENIED(3),

    /**
     * Local device callback has been registered.
     */
    ALREADY_REGISTERED(4),

    /**
     * The target connected device has not been connected.
     */
    NO_DEVICE_CONNECTED_ERROR(5),

    CALLBACK_NOT_REGISTERED(6),

    REMOTE_EXCEPTION(7),

    /**
     * No connected device.
     */
    NO_DEVICE_EXCEPTION(8),

    /**
     * Client not initialized
     */
    NOT_INITIALIZED(9),

    /**
     * HTTPS client not initialized
     */
    HTTPS_NOT_INITIALIZED(10),

    /**
     * Request network failed
     */
    NETWORK_ERROR(11),

    /**
     * IO Exception, same as {@link #JSON_EXCEPTION}
     */
    IO_EXCEPTION(12),

    /**
     * JSON Exception, same as {@link #IO_EXCEPTION}
     */
    JSON_EXCEPTION(12),

    /**
     * Unknown error, also returned when a parcel holds an out-of-range status.
     */
    UNKNOWN_ERROR(100);

    /**
     * code is the public numeric value, but parcels carry the ordinal. The two differ from
     * JSON_EXCEPTION on: it is ordinal 13 with code 12, and UNKNOWN_ERROR is ordinal 14 with code
     * 100.
     */
    DeviceManagerStatus(int code) {
        this.code = code;
    }

    public final int code;
    public static final HashMap<Integer, DeviceManagerStatus> statusByCode;
    static {
        // IO_EXCEPTION and JSON_EXCEPTION share code 12, and the later put wins, so
        // statusByCode.get(12) is JSON_EXCEPTION.
        statusByCode = new HashMap<>();
        for (DeviceManagerStatus status : values()) {
            statusByCode.put(status.code, status);
        }
    }

    public static final Creator<DeviceManagerStatus> CREATOR = new Creator<DeviceManagerStatus>() {
        @Override
        public DeviceManagerStatus createFromParcel(Parcel in) {
            // The value is an ordinal, not a code. 13 reads as JSON_EXCEPTION, and anything below
            // 0 or above 14 becomes UNKNOWN_ERROR.
            int statusCode = in.readInt();
            if (statusCode < 0 || statusCode >= DeviceManagerStatus.values().length) {
                return UNKNOWN_ERROR;
            }
            return DeviceManagerStatus.values()[statusCode];
        }

        @Override
        public DeviceManagerStatus[] newArray(int size) {
            return new DeviceManagerStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal, so reordering or inserting constants changes what each parcel value
        // means on both sides.
        dest.writeInt(ordinal());
    }
}
