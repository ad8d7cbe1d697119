/*
 * Parcelable control request holding a device id, a raw map of actions and a session id, written
 * and read in that order.
 */
package com.hihonor.devicemanager.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.Action;

import java.util.HashMap;

public class DeviceControlRequest implements Parcelable {
    public final String deviceId;
    /**
     * Raw HashMap: readMap fills it with whatever key and value types the sender wrote, so users
     * of the map must cast its entries themselves.
     */
    public final HashMap actions;
    public final String sessionId;

    public DeviceControlRequest(Parcel in) {
        this.deviceId = in.readString();
        this.actions = new HashMap();
        // Action's class loader lets readMap rebuild Action values, or other parcelables reachable
        // from that loader, from the parcel.
        ClassLoader classLoader = Action.class.getClassLoader();
        in.readMap(this.actions, classLoader);
        this.sessionId = in.readString();
    }

    public static final Creator<DeviceControlRequest> CREATOR = new Creator<DeviceControlRequest>() {
        @Override
        public DeviceControlRequest createFromParcel(Parcel in) {
            return new DeviceControlRequest(in);
        }

        @Override
        public DeviceControlRequest[] newArray(int size) {
            return new DeviceControlRequest[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeMap(this.actions);
        dest.writeString(this.sessionId);
    }
}
