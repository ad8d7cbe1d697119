/*
 * Enumerates the connection channels through which a device can be online, parceled by ordinal
 * position.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

public enum OnlineType implements Parcelable {
    AP_ONLINE,
    COAP_ONLINE,
    MQTT_ONLINE,
    BLE_ONLINE,
    WIFI_ONLINE,
    BR_ONLINE,
    MQTT_THIRD_ONLINE,
    MATTER_ONLINE,
    MOPRIA_ONLINE,
    PRINTER_TCP_ONLINE,
    PROXY_APP_ONLINE,
    TWS_DIRECT,
    TWS_BROADCAST,
    TWS_PROXY;

    public static final Parcelable.Creator<OnlineType> CREATOR = new Parcelable.Creator<OnlineType>() {
        @Override
        public OnlineType createFromParcel(Parcel in) {
            int ordinal = in.readInt();
            // Ordinals from 14 upward, beyond TWS_PROXY at 13, fall back to AP_ONLINE, the first
            // constant.
            return ordinal >= OnlineType.values().length ? OnlineType.AP_ONLINE : OnlineType.values()[ordinal];
        }

        @Override
        public OnlineType[] newArray(int size) {
            return new OnlineType[size];
        }
    };

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        // The ordinal is the wire value, so new constants go at the end to keep existing positions
        // stable, such as MQTT_ONLINE at 2.
        dest.writeInt(ordinal());
    }
}
