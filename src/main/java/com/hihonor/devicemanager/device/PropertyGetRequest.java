/*
 * Parcelable property query carrying a device id, a map of string lists, a property map, a package
 * name, a timeout, a config and an error code. Both constructors create the two maps first. The
 * Parcel constructor then delegates to readFromParcel, whose field order must mirror writeToParcel
 * exactly.
 */
package com.hihonor.devicemanager.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.ErrorCode;
import com.hihonor.devicemanager.GetPropertyConfig;
import com.hihonor.devicemanager.Property;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyGetRequest implements Parcelable {
    public GetPropertyConfig config;
    public ErrorCode errorCode;
    public String deviceId;
    public String packageName;
    public int timeout;
    public Map<String, List<String>> values;
    /**
     * Final, so this map is never replaced: readFromParcel adds entries into it, and calling that
     * method on an already filled instance keeps any keys the parcel does not overwrite.
     */
    public final HashMap properties;

    public PropertyGetRequest(String deviceId) {
        super();
        this.values = new HashMap();
        properties = new HashMap();
        this.deviceId = deviceId;
    }

    public PropertyGetRequest(Parcel in) {
        super();
        this.values = new HashMap();
        properties = new HashMap();
        this.readFromParcel(in);
    }

    public static final Creator<PropertyGetRequest> CREATOR;
    static {
        CREATOR = new Creator<PropertyGetRequest>() {
            @Override
            public PropertyGetRequest createFromParcel(Parcel in) {
                return new PropertyGetRequest(in);
            }

            @Override
            public PropertyGetRequest[] newArray(int size) {
                return new PropertyGetRequest[size];
            }
        };
    }

    /**
     * Because this method is final, it cannot be overridden, so the constructor's call always runs
     * exactly this code.
     */
    public final void readFromParcel(Parcel in) {
        deviceId = in.readString();
        // Unlike properties, values is swapped for a newly read map, rebuilt with a null loader.
        values = in.readHashMap(null);
        ClassLoader classLoader = Property.class.getClassLoader();
        in.readMap(properties, classLoader);
        packageName = in.readString();
        timeout = in.readInt();
        config = in.readParcelable(GetPropertyConfig.class.getClassLoader());
        errorCode = in.readParcelable(ErrorCode.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeMap(values);
        dest.writeMap(properties);
        dest.writeString(packageName);
        dest.writeInt(timeout);
        dest.writeParcelable(config, 0);
        dest.writeParcelable(errorCode, 0);
    }
}
