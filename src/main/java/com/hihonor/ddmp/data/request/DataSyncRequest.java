package com.hihonor.ddmp.data.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable asking the service to pull a database backup from a peer app (requestSync).
 * dbOwnerAppId is the requesting app, dbSlaveAppId the app on the peer that exports the database.
 * The client SDK that writes this parcel is not in the repo, so the order is chosen here:
 * clientId, deviceId, dbOwnerAppId, dbSlaveAppId, dbName, opType, sharedVersion, isSyncKeyData
 * (as an int), direction.
 */
public final class DataSyncRequest implements Parcelable {
    public String clientId;
    public String deviceId;
    public String dbOwnerAppId;
    public String dbSlaveAppId;
    public String dbName;
    public String opType;
    public long sharedVersion;
    public boolean isSyncKeyData;
    public int direction;

    public DataSyncRequest() {}

    public DataSyncRequest(Parcel in) {
        clientId = in.readString();
        deviceId = in.readString();
        dbOwnerAppId = in.readString();
        dbSlaveAppId = in.readString();
        dbName = in.readString();
        opType = in.readString();
        sharedVersion = in.readLong();
        isSyncKeyData = in.readInt() != 0;
        direction = in.readInt();
    }

    public static final Creator<DataSyncRequest> CREATOR = new Creator<DataSyncRequest>() {
        @Override
        public DataSyncRequest createFromParcel(Parcel in) {
            return new DataSyncRequest(in);
        }

        @Override
        public DataSyncRequest[] newArray(int size) {
            return new DataSyncRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeString(deviceId);
        dest.writeString(dbOwnerAppId);
        dest.writeString(dbSlaveAppId);
        dest.writeString(dbName);
        dest.writeString(opType);
        dest.writeLong(sharedVersion);
        dest.writeInt(isSyncKeyData ? 1 : 0);
        dest.writeInt(direction);
    }
}
