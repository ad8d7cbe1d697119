/*
 * Enumerates the device manager's result codes, each pairing a numeric code with a display name. A
 * static map built once at class load lets callers look up a constant by its numeric code.
 * Parceling instead writes the constant's position in the declaration list. The two numberings
 * differ: DEVICE_IS_UPGRADING_NOW sits at position 25 but carries code 48, so the writer and
 * reader of a parcel must share the same constant order.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public enum ErrorCode implements Parcelable {
    SUCCESS(0, "SUCCESS"),
    FAIL(1, "FAIL"),
    INVALID_ARGUMENT(2, "INVALID_ARGUMENT"),
    PERMISSION_DENIED(3, "PERMISSION_DENIED"),
    ALREADY_REGISTERED(4, "ALREADY_REGISTERED"),
    NO_DEVICE_CONNECTED_ERROR(5, "NO_DEVICE_CONNECTED_ERROR"),
    CALLBACK_NOT_REGISTERED(6, "CALLBACK_NOT_REGISTERED"),
    REMOTE_EXCEPTION(7, "REMOTE_EXCEPTION"),
    NO_DEVICE_EXCEPTION(8, "NO_DEVICE_EXCEPTION"),
    NOT_INITIALIZED(9, "NOT_INITIALIZED"),
    HTTPS_NOT_INITIALIZED(10, "HTTPS_NOT_INITIALIZED"),
    NETWORK_ERROR(11, "NETWORK_ERROR"),
    IO_EXCEPTION(12, "IO_EXCEPTION"),
    JSON_EXCEPTION(13, "JSON_EXCEPTION"),
    DUPLICATED_DEV_NAME(14, "DUPLICATED_DEV_NAME"),
    DATABASE_EXCEPTION(15, "DATABASE_EXCEPTION"),
    HTTPS_ERROR(16, "HTTPS_ERROR"),
    NO_DEVICE_ONLINE_ERROR(17, "NO_DEVICE_ONLINE_ERROR"),
    UNSUPPORT_ERROR(18, "UNSUPPORT_ERROR"),
    COMMUNICATION_ERROR(19, "COMMUNICATION_ERROR"),
    COMMUNICATION_PROTOCOL_ERROR(20, "COMMUNICATION_PROTOCOL_ERROR"),
    HANDLER_NOT_EXIST_ERROR(21, "HANDLER_NOT_EXIST_ERROR"),
    TIMEOUT(22, "TIMEOUT"),
    RUN_TIME_ERROR(23, "RUN_TIME_ERROR"),
    OUTDATED_DEVICE_EXCEPTION(24, "OUTDATED_DEVICE_EXCEPTION"),
    DEVICE_IS_UPGRADING_NOW(48, "DEVICE_IS_UPGRADING_NOW"),
    NOT_ALLOW_IN_MAIN_THREAD_ERROR(49, "NOT_ALLOW_IN_MAIN_THREAD_ERROR"),
    BLE_CONNECTION_LOST(50, "BLE_CONNECTION_LOST_ERROR"),
    NO_PRODUCT_MODEL(51, "NO_PRODUCT_MODEL"),
    ACCOUNT_NOT_LOGIN(52, "ACCOUNT_NOT_LOGIN"),
    ST_SWITCH_NOT_OPEN(53, "ST_SWITCH_NOT_OPEN"),
    FETCH_PRODUCT_MODEL_FROM_CLOUD(54, "FETCH_PRODUCT_MODEL_FROM_CLOUD"),
    UNKNOWN_ERROR(100, "UNKNOWN_ERROR"),
    RT_OVERDUE(201011, "RT_OVERDUE"),
    AT_INVALID(201013, "AT_INVALID"),
    CANCEL_GRANT_FAILURE(202003, "CANCEL_GRANT_FAILURE"),
    SERVICE_NOT_CONNECT(-1, "SERVICE_NOT_CONNECT"),
    OTA_NOT_UPGRADABLE_TOO_LARGE(1001, "OTA_NOT_UPGRADABLE_TOO_LARGE"),
    OTA_NOT_UPGRADABLE_ILLEGAL(1002, "OTA_NOT_UPGRADABLE_ILLEGAL"),
    OTA_NOT_UPGRADABLE_LOW_POWER(1003, "OTA_NOT_UPGRADABLE_LOW_POWER"),
    OTA_NOT_UPGRADABLE_FIRMWARE_EXCEPTION(1004, "OTA_NOT_UPGRADABLE_FIRMWARE_EXCEPTION"),
    SELF_REGISTER_AS_ST_DEV_ERROR(3001, "SELF_REGISTER_AS_ST_DEV_ERROR"),
    SELF_UNREGISTER_FROM_ST_DEV_ERROR(3002, "SELF_UNREGISTER_FROM_ST_DEV_ERROR"),
    SELF_REGISTER_AS_MASTER_DEV_ERROR(3003, "SELF_REGISTER_AS_MASTER_DEV_ERROR"),
    SELF_UNREGISTER_FROM_MASTER_DEV_ERROR(3004, "SELF_UNREGISTER_FROM_MASTER_DEV_ERROR"),
    MQTT_CONNECT_ERROR(3005, "MQTT_CONNECT_ERROR"),
    NO_NEED_DFX(3006, "NO_NEED_DFX"),
    OPEN_SESSION_ERROR(25, "OPEN_SESSION_ERROR"),
    SEND_MESSAGE_FAIL(26, "SEND_MESSAGE_FAIL"),
    CLOSE_SESSION_ERROR(27, "CLOSE_SESSION_ERROR"),
    CHANNEL_IS_NULL_ERROR(28, "CHANNEL_IS_NULL_ERROR"),
    BLE_DEVICE_AUTH_CODE_INVALID(29, "BLE_DEVICE_AUTH_CODE_INVALID"),
    BLUETOOTH_STATE_IS_NOT_ON_ERROR(30, "BLUETOOTH_STATE_IS_NOT_ON_ERROR"),
    APP_NOT_HAVE_BLUETOOTH_PERMISSION(31, "APP_NOT_HAVE_BLUETOOTH_PERMISSION"),
    NEARBY_OPENSESSION_TIMEOUT(32, "NEARBY_OPENSESSION_TIMEOUT"),
    OTA_UPGRADE_STOP(33, "OTA_UPGRADE_STOP"),
    OTA_CHECKVERSION_STOP(34, "OTA_CHECKVERSION_STOP"),
    EMPTY_ERROR_CODE(-2, "EMPTY_ERROR_CODE"),
    REMOTER_INVALID_ARGUMENT(502, "REMOTER_INVALID_ARGUMENT"),
    REMOTER_PERMISSION_DENIED(503, "REMOTE_PERMISSION_DENIED"),
    REMOTER_SET_PROPERTY_FAIL(504, "REMOTER_SET_PROPERTY_FAIL");
    
    /**
     * Rebuilds the constant from the ordinal written by writeToParcel; reordering or inserting
     * constants changes which constant a given ordinal maps to across processes.
     */
    public static final Parcelable.Creator<ErrorCode> CREATOR = new Parcelable.Creator<ErrorCode>() {
        @Override
        public ErrorCode createFromParcel(Parcel in) {
            int ordinal = in.readInt();
            // Ordinals beyond the known constants fall back to UNKNOWN_ERROR
            return ordinal >= ErrorCode.values().length ? ErrorCode.UNKNOWN_ERROR : ErrorCode.values()[ordinal];
        }

        @Override
        public ErrorCode[] newArray(int size) {
            return new ErrorCode[size];
        }
    };
    /**
     * Keyed by the boxed int code, so codeMap.get(48) yields DEVICE_IS_UPGRADING_NOW, while a code
     * that no constant carries yields null.
     */
    public static final HashMap codeMap;
    /**
     * Numeric code, not the ordinal; codes are not contiguous, for example -1, 100 and 201011 all
     * appear.
     */
    public final int code;
    /**
     * Display name; it usually matches the constant's name() but not always, for example
     * BLE_CONNECTION_LOST carries BLE_CONNECTION_LOST_ERROR.
     */
    public final String name;

    static {
        codeMap = new HashMap();
        // values() runs in declaration order, so a later constant repeating a code would overwrite
        // the earlier entry; every code listed here is distinct.
        for (ErrorCode err : values()) {
            codeMap.put(err.code, err);
        }
    }

    ErrorCode(int errCode, String errName) {
        this.code = errCode;
        this.name = errName;
    }

    /**
     * No file descriptors are written, so the content flags are zero.
     */
    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal rather than the code, and CREATOR reads it back by indexing values().
        dest.writeInt(ordinal());
    }
}
