/*
 * Registers a client with the service by its business id, package name, client version and binder.
 * All four are public and mutable, and writeToParcel marshals them in that order while the Parcel
 * constructor reads them back in the same order. Identity rests only on the package name, so
 * collections keyed by ClientInfo hold at most one entry per package.
 */
package com.hihonor.ddmp.file.entity;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public class ClientInfo implements Parcelable {
    public ClientInfo(String businessId, String pkgName, int clientVersion, IBinder binder) {
        this.businessId = businessId;
        this.pkgName = pkgName;
        this.clientVersion = clientVersion;
        this.binder = binder;
    }

    public ClientInfo(Parcel in) {
        businessId = in.readString();
        pkgName = in.readString();
        clientVersion = in.readInt();
        binder = in.readStrongBinder();
    }

    public static final Creator<ClientInfo> CREATOR = new Creator<ClientInfo>() {
        @Override
        public ClientInfo createFromParcel(Parcel in) {
            return new ClientInfo(in);
        }

        @Override
        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(businessId);
        dest.writeString(pkgName);
        dest.writeInt(clientVersion);
        dest.writeStrongBinder(binder);
    }

    // 业务Id
    public String businessId;

    // 包名称
    public String pkgName;

    // 版本号
    public int clientVersion;

    // binder
    public IBinder binder;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ClientInfo that = (ClientInfo) obj;

        // Only pkgName is compared. For example, ("a","com.x",1,b1) equals ("b","com.x",2,b2) even
        // though the business id, version and binder all differ.
        return Objects.equals(pkgName, that.pkgName);
    }

    @Override
    public int hashCode() {
        // This hashes the same single field that equals compares, which keeps the two consistent.
        return Objects.hash(pkgName);
    }

    @NonNull
    @Override
    public String toString() {
        // The binder is left out of the text form.
        return "ClientInfo{"
            + "busId=" + businessId
            + ", pkg=" + pkgName
            + ", v=" + clientVersion
            + "}";
    }
}
