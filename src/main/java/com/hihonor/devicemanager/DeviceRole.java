/*
 * Device roles, each carrying an int value (0, 1, 2 or 8) that roleByValue maps back to the role.
 * Across a Parcel, though, a role travels as its ordinal, so ST_DEVICE is written as 3, not 8.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public enum DeviceRole implements Parcelable {

    /**
     * 无需关注
     */
    DEFAULT_ROLE(0),

    /**
     * 从控设备
     */
    SLAVE_CONTROL_DEVICE(1),

    /**
     * 主控设备(非从控设备)
     */
    MASTER_CONTROL_DEVICE(2),

    /**
     * ST设备
     */
    ST_DEVICE(8);

    /**
     * Filled once by the static block below; looking up an unlisted value such as 3 returns null.
     */
    public final static HashMap<Integer, DeviceRole> roleByValue =
            new HashMap<Integer, DeviceRole>();

    static {
        for (DeviceRole s : DeviceRole.values()) {
            roleByValue.put(s.value, s);
        }
    }

    public final int value;

    private DeviceRole(int eValue) {
        this.value = eValue;
    }

    public final int describeContents() {
        return 0;
    }

    public static final Creator<DeviceRole> CREATOR = new Creator() {

        public final DeviceRole createFromParcel(Parcel source) {
            DeviceRole deviceRole;
            int index = source.readInt();
            // An ordinal of 4 or more reads back as DEFAULT_ROLE.
            if (index >= DeviceRole.values().length) {
                deviceRole = DeviceRole.DEFAULT_ROLE;
            } else {
                deviceRole = DeviceRole.values()[index];
            }
            return deviceRole;
        }

        public final DeviceRole[] newArray(int size) {
            return new DeviceRole[size];
        }
    };

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
