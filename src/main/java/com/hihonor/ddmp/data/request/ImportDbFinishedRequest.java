package com.hihonor.ddmp.data.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable telling the service that the client has imported a received backup. fileName is the
 * name the watcher got in MetaDataChangeNotification.mimeType; acl is "requestAppId@targetAppId"
 * (only its first part is used); targetAppId is the dbSlaveAppId of the sync request. The client
 * SDK that writes this parcel is not in the repo, so the order is chosen here: deviceId,
 * dbOwnerAppId, dbSlaveAppId, dbName, fileName, acl, targetAppId, errCode.
 */
public final class ImportDbFinishedRequest implements Parcelable {
    public String deviceId;
    public String dbOwnerAppId;
    public String dbSlaveAppId;
    public String dbName;
    public String fileName;
    public String acl;
    public String targetAppId;
    public long errCode;

    public ImportDbFinishedRequest() {}

    public ImportDbFinishedRequest(Parcel in) {
        deviceId = in.readString();
        dbOwnerAppId = in.readString();
        dbSlaveAppId = in.readString();
        dbName = in.readString();
        fileName = in.readString();
        acl = in.readString();
        targetAppId = in.readString();
        errCode = in.readLong();
    }

    public static final Creator<ImportDbFinishedRequest> CREATOR = new Creator<ImportDbFinishedRequest>() {
        @Override
        public ImportDbFinishedRequest createFromParcel(Parcel in) {
            return new ImportDbFinishedRequest(in);
        }

        @Override
        public ImportDbFinishedRequest[] newArray(int size) {
            return new ImportDbFinishedRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(dbOwnerAppId);
        dest.writeString(dbSlaveAppId);
        dest.writeString(dbName);
        dest.writeString(fileName);
        dest.writeString(acl);
        dest.writeString(targetAppId);
        dest.writeLong(errCode);
    }
}
