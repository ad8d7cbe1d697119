/*
 * Parcelable update request carrying a device id, a map from string keys to property lists, a
 * package name, a callback and an error code. It can be built locally, rebuilt from a parcel by
 * the constructor, or refilled in place through readFromParcel. Every parcel path uses the order
 * id, map, package, callback, error code.
 */
package com.hihonor.devicemanager.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.ErrorCode;
import com.hihonor.devicemanager.Property;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callbacks.DeviceUpdateCallbackBase;

public class DeviceUpdateRequest implements Parcelable {
    public String deviceId;

    public Map<String, List<Property>> properties;

    public String packageName;

    /**
     * Declared as DeviceUpdateCallbackBase but written with writeStrongBinder, so the type must be
     * an IBinder; when reading, the returned binder is cast back to this type.
     */
    public DeviceUpdateCallbackBase callback;

    public ErrorCode errorCode;

    public DeviceUpdateRequest(String deviceId, HashMap properties, String packageName) {
        super();
        this.deviceId = deviceId;
        this.properties = properties;
        this.packageName = packageName;
        this.callback = null;
    }

    public DeviceUpdateRequest(Parcel in) {
        super();
        this.deviceId = in.readString();
        // The assignment inside the call creates the map first; readMap then fills it, rebuilding
        // Property values with Property's loader.
        in.readMap(this.properties = new HashMap(), Property.class.getClassLoader());
        this.packageName = in.readString();
        this.callback = (DeviceUpdateCallbackBase) in.readStrongBinder();
        // This path resolves the error code with the runtime class's loader, whereas
        // readFromParcel uses ErrorCode's loader.
        this.errorCode = in.readParcelable(this.getClass().getClassLoader());
    }


    public static final Creator<DeviceUpdateRequest> CREATOR;

    static {
        CREATOR = new Creator<DeviceUpdateRequest>() {
            @Override
            public DeviceUpdateRequest createFromParcel(Parcel in) {
                return new DeviceUpdateRequest(in);
            }

            @Override
            public DeviceUpdateRequest[] newArray(int size) {
                return new DeviceUpdateRequest[size];
            }
        };
    }

    public final void readFromParcel(Parcel in) {
        this.deviceId = in.readString();
        this.properties = in.readHashMap(Property.class.getClassLoader());
        this.packageName = in.readString();
        this.callback = (DeviceUpdateCallbackBase) in.readStrongBinder();
        this.errorCode = in.readParcelable(ErrorCode.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeMap(this.properties);
        dest.writeString(this.packageName);
        dest.writeStrongBinder(this.callback);
        dest.writeParcelable(this.errorCode, 0);
    }
}
