package com.hihonor.ddmp.data.notification;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

/**
 * What a watcher gets when a peer's backup arrives (or the sync failed): the peer device, the
 * target app (packageName), the requesting app (appId), the database, the backup's descriptor
 * (null on an error) and the error code. mimeType carries the backup file name, which the client
 * passes back in ImportDbFinishedRequest.fileName. The client SDK that reads this parcel is not
 * in the repo, so the order is chosen here: deviceId, packageName, dbName, appId, mimeType,
 * errorCode, then a 1/0 flag and the descriptor.
 */
public final class MetaDataChangeNotification implements Parcelable {
    public String deviceId;
    public String packageName;
    public String dbName;
    public String appId;
    public String mimeType;
    public ParcelFileDescriptor fileDescriptor;
    public int errorCode;

    public MetaDataChangeNotification() {}

    public MetaDataChangeNotification(Parcel in) {
        deviceId = in.readString();
        packageName = in.readString();
        dbName = in.readString();
        appId = in.readString();
        mimeType = in.readString();
        errorCode = in.readInt();
        if (in.readInt() != 0) {
            fileDescriptor = ParcelFileDescriptor.CREATOR.createFromParcel(in);
        }
    }

    public static final Creator<MetaDataChangeNotification> CREATOR = new Creator<MetaDataChangeNotification>() {
        @Override
        public MetaDataChangeNotification createFromParcel(Parcel in) {
            return new MetaDataChangeNotification(in);
        }

        @Override
        public MetaDataChangeNotification[] newArray(int size) {
            return new MetaDataChangeNotification[size];
        }
    };

    @Override
    public int describeContents() {
        return fileDescriptor == null ? 0 : CONTENTS_FILE_DESCRIPTOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(packageName);
        dest.writeString(dbName);
        dest.writeString(appId);
        dest.writeString(mimeType);
        dest.writeInt(errorCode);
        if (fileDescriptor != null) {
            dest.writeInt(1);
            fileDescriptor.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }
}
