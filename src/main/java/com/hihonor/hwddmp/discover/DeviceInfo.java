/*
 * Describes a discovered device and moves it across a Parcel: its hash, identifier, kind, name,
 * reachable addresses, features and optional per-feature bytes. writeToParcel and the Parcel
 * constructor must keep the same order: hash, id, kind code, name, address list and feature list,
 * then the feature data count and the key/bytes pairs. equals and hashCode use every field except
 * capabilityData.
 */
package com.hihonor.hwddmp.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.link.FeatureKey;
import app.link.NodeKind;

/**
 * Device information.
 */
public class DeviceInfo implements Parcelable, Cloneable {
    private static final String TAG = "DeviceInfo";
    public String devIdHash;
    public String devId;
    public NodeKind deviceType;
    public String deviceName;
    /**
     * Raw list; the Parcel constructor fills it with ConnectAddr items, and getConnectAddrs
     * returns this same list as a typed list.
     */
    public ArrayList connectAddrs;
    public ArrayList capabilityList;
    /**
     * Optional bytes per feature; null when absent, and not part of equals or hashCode.
     */
    public HashMap<FeatureKey, byte[]> capabilityData;

    public DeviceInfo() {
    }

    public DeviceInfo(Parcel in) {
        this.devIdHash = in.readString();
        this.devId = in.readString();

        int devTypeInt = in.readInt();
        // -1 marks a missing kind. Otherwise only the low 8 bits are matched against each NodeKind
        // code and the first match wins; no match leaves deviceType null.
        if (devTypeInt != -1) {
            NodeKind[] deviceTypeArray = NodeKind.values();
            byte byteDevType = (byte) (devTypeInt & 0xFF);
            this.deviceType = Arrays.stream(deviceTypeArray)
                .filter((devType) -> devType.code == byteDevType)
                .findFirst().orElse(null);
        }
        this.deviceName = in.readString();

        if (this.connectAddrs == null) {
            this.connectAddrs = new ArrayList<ConnectAddr>();
        }
        in.readList(this.connectAddrs, ConnectAddr.class.getClassLoader());

        if (this.capabilityList == null) {
            this.capabilityList = new ArrayList<FeatureKey>();
        }
        in.readList(this.capabilityList, FeatureKey.class.getClassLoader());

        int dataSize = in.readInt();
        // Reading stops with capabilityData left null on a count of 0, on the -1 written for a
        // null map, or on more entries than FeatureKey has values. An empty map therefore comes
        // back as null.
        if (dataSize <= 0 || dataSize > FeatureKey.values().length) {
            return;
        }

        this.capabilityData = new HashMap<>();

        for (int i = 0; i < dataSize; i++) {
            int keyIndex = in.readInt();
            if (keyIndex < 0 || keyIndex >= FeatureKey.values().length) {
                continue;
            }
            // Each entry is a FeatureKey ordinal followed by its byte array, in the map's
            // iteration order at write time.
            this.capabilityData.put(FeatureKey.values()[keyIndex], in.createByteArray());
        }
    }

    /**
     * Get capabilities list.
     *
     * @return Capabilities list
     */
    public List<FeatureKey> getCapabilityList() {
        return this.capabilityList;
    }

    /**
     * Get connect address.
     *
     * @return Connect address list
     */
    public List<ConnectAddr> getConnectAddrs() {
        return this.connectAddrs;
    }

    /**
     * Get device ID hash.
     *
     * @return Device ID hash.
     */
    public String getDevIdHash() {
        return this.devIdHash;
    }

    /**
     * {@inheritDoc}
     *
     * @return DeviceInfo
     */
    @Override
    public final Object clone() {
        DeviceInfo dev;
        try {
            // Object.clone copies field references, so the clone shares connectAddrs,
            // capabilityList and capabilityData with this object.
            dev = (DeviceInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // In fact, clone is supported.
            Log.d(TAG, "Clone not support");
            dev = null;
        }
        return dev;
    }

    /**
     * Get device type.
     *
     * @return Device type
     */
    public NodeKind getDeviceType() {
        return this.deviceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get device name.
     *
     * @return Device name
     */
    @Nullable
    public String getDeviceName() {
        if (this.deviceName == null) {
            return null;
        }
        // Two or three parts around "::" yield the first. For example, "Phone::x1" gives "Phone",
        // while "a::b::c::d" has four parts and is returned whole. split drops trailing empty
        // parts, so "Phone::" is a single part and is returned unchanged.
        String[] splitName = this.deviceName.split("::");
        if (splitName.length == 2 || splitName.length == 3) {
            return splitName[0];
        }
        return this.deviceName;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!(obj instanceof DeviceInfo)) {
            return false;
        }

        DeviceInfo deviceObj = (DeviceInfo) obj;
        return Objects.equals(this.devIdHash, deviceObj.devIdHash)
            && Objects.equals(this.devId, deviceObj.devId)
            && this.deviceType == deviceObj.deviceType
            && Objects.equals(this.deviceName, deviceObj.deviceName)
            && Objects.equals(this.connectAddrs, deviceObj.connectAddrs)
            && Objects.equals(this.capabilityList, deviceObj.capabilityList);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(devIdHash, devId, deviceType, deviceName, connectAddrs,
            capabilityList);
    }

    @Override
    public String toString() {
        return "DeviceInfo{"
            + "mDevIdHash='" + this.devIdHash + '\''
            + ", mDeviceType=" + this.deviceType
            + ", mDeviceName='" + (this.deviceName == null ? "null" : (this.deviceName.length()))
            + '\''
            + ", mConnectAddrs=" + this.connectAddrs
            + ", mCapabilityList=" + this.capabilityList
            + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.devIdHash);
        dest.writeString(this.devId);

        if (this.deviceType == null) {
            dest.writeInt(-1);
        } else {
            // Writes the kind's code rather than its ordinal, and the constructor matches it back
            // by code.
            dest.writeInt(this.deviceType.code);
        }
        dest.writeString(this.deviceName);
        dest.writeList(this.connectAddrs);
        dest.writeList(this.capabilityList);

        if (this.capabilityData != null) {
            dest.writeInt(this.capabilityData.size());
            for (Map.Entry<FeatureKey, byte[]> entry : this.capabilityData.entrySet()) {
                // capabilityData is not null, so entry cannot be null
                dest.writeInt(entry.getKey().ordinal());
                dest.writeByteArray(entry.getValue());
            }
        } else {
            dest.writeInt(-1);
        }
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
