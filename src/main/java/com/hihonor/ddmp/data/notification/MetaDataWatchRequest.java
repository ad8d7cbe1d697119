package com.hihonor.ddmp.data.notification;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrying one metadata watch (or unwatch) across the binder. watcher is the client's
 * MetaDataWatcher binder. clientId is the client's package, the same as requestAppId. The client
 * SDK that writes this parcel is not in the repo, so the order is chosen here: clientId, deviceId,
 * dbName, metaDataName, requestAppId, targetAppId, version, watcher.
 */
public final class MetaDataWatchRequest implements Parcelable {
    public String clientId;
    public String deviceId;
    public String dbName;
    public String metaDataName;
    public String requestAppId;
    public String targetAppId;
    public int version;
    public IBinder watcher;

    public MetaDataWatchRequest() {}

    public MetaDataWatchRequest(Parcel in) {
        clientId = in.readString();
        deviceId = in.readString();
        dbName = in.readString();
        metaDataName = in.readString();
        requestAppId = in.readString();
        targetAppId = in.readString();
        version = in.readInt();
        watcher = in.readStrongBinder();
    }

    public static final Creator<MetaDataWatchRequest> CREATOR = new Creator<MetaDataWatchRequest>() {
        @Override
        public MetaDataWatchRequest createFromParcel(Parcel in) {
            return new MetaDataWatchRequest(in);
        }

        @Override
        public MetaDataWatchRequest[] newArray(int size) {
            return new MetaDataWatchRequest[size];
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
        dest.writeString(dbName);
        dest.writeString(metaDataName);
        dest.writeString(requestAppId);
        dest.writeString(targetAppId);
        dest.writeInt(version);
        dest.writeStrongBinder(watcher);
    }
}
