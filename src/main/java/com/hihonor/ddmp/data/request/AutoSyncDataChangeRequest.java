/*
 * Carries an auto-sync data-change callback registration across Binder. It holds five identifying
 * strings and the client's callback binder, written and read back in one fixed order. The service
 * core's register and unregister methods read these public fields directly.
 */
package com.hihonor.ddmp.data.request;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import datasync.DataSyncLog;

public class AutoSyncDataChangeRequest implements Parcelable {
    public String businessId;
    public String clientId;
    public String deviceId;
    public String appId;
    public String dbName;
    public IBinder callback;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing either order shifts
     * every value. A null parcel leaves all fields null.
     */
    public AutoSyncDataChangeRequest(Parcel in) {
        if (in != null) {
            businessId = in.readString();
            clientId = in.readString();
            deviceId = in.readString();
            appId = in.readString();
            dbName = in.readString();
            callback = in.readStrongBinder();
        }
    }

    public static final Creator<AutoSyncDataChangeRequest> CREATOR =
            new Creator<AutoSyncDataChangeRequest>() {
                @Override
                public AutoSyncDataChangeRequest createFromParcel(Parcel in) {
                    return new AutoSyncDataChangeRequest(in);
                }

                @Override
                public AutoSyncDataChangeRequest[] newArray(int size) {
                    return new AutoSyncDataChangeRequest[size];
                }
            };

    /**
     * Returns 0: the parcel holds a binder but no file descriptor.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // deviceId goes through DataSyncLog.mask so the log line does not print it whole. Every
        // other field appears as it is, and the callback appears through its own toString.
        return "AutoSyncDataChangeRequest{"
                + "businessId='" + businessId + '\'' + ", clientId='" + clientId + '\''
                + ", deviceId='" + DataSyncLog.mask(deviceId) + '\''
                + ", appId='" + appId + '\'' + ", dbName='" + dbName + '\''
                + ", callback=" + callback + '}';
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // A null destination writes nothing instead of throwing.
        if (null != dest) {
            dest.writeString(businessId);
            dest.writeString(clientId);
            dest.writeString(deviceId);
            dest.writeString(appId);
            dest.writeString(dbName);
            dest.writeStrongBinder(callback);
        }
    }
}
