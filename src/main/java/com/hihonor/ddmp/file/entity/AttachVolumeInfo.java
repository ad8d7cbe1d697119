/*
 * Carries one volume attach request across a Binder boundary. The public constructor fills seven
 * immutable fields, writeToParcel flattens them, and the Parcel constructor, reached through
 * CREATOR, rebuilds them. The Parcel constructor must read in exactly the order writeToParcel
 * writes: businessId, nodeId, localPath, remotePath, pkgName, type, callback. Reordering either
 * side shifts every later field. The callback travels as a live binder reference rather than as
 * data, so the receiver can call back into the sender through it.
 */
package com.hihonor.ddmp.file.entity;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class AttachVolumeInfo implements Parcelable {
    private final String businessId;
    private final String nodeId;
    private final String pkgName;
    private final String localPath;
    private final String remotePath;
    private final FSType type;
    private final IBinder callback;

    /**
     * @param businessId 业务id
     * @param nodeId 节点id
     * @param localPath 本机路径
     * @param remotePath 远程路径
     * @param pkgName 包名称
     * @param type 文件系统类型
     * @param callback 回调
     */
    public AttachVolumeInfo(String businessId, String nodeId, String localPath,
        String remotePath, String pkgName, FSType type, IBinder callback) {
        // The parameters come in the order localPath, remotePath, pkgName. That differs from the
        // field declarations but matches the parcel order.
        this.businessId = businessId;
        this.nodeId = nodeId;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.pkgName = pkgName;
        this.type = type;
        this.callback = callback;
    }

    public AttachVolumeInfo(Parcel in) {
        businessId = in.readString();
        nodeId = in.readString();
        localPath = in.readString();
        remotePath = in.readString();
        pkgName = in.readString();
        // The FSType is read with this class's own loader, and it must stay in the same position
        // as the writeParcelable call in writeToParcel.
        type = (FSType) in.readParcelable(getClass().getClassLoader());
        callback = in.readStrongBinder();
    }

    public static final Creator<AttachVolumeInfo> CREATOR = new Creator<AttachVolumeInfo>() {
        @Override
        public AttachVolumeInfo createFromParcel(Parcel in) {
            return new AttachVolumeInfo(in);
        }

        @Override
        public AttachVolumeInfo[] newArray(int size) {
            return new AttachVolumeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(businessId);
        dest.writeString(nodeId);
        dest.writeString(localPath);
        dest.writeString(remotePath);
        dest.writeString(pkgName);
        // The type is written with flags 0, whatever flags the caller passed in.
        dest.writeParcelable(type, 0);
        dest.writeStrongBinder(callback);
    }

    public String getBusinessId() {
        return businessId;
    }

    public IBinder getCallback() {
        return callback;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public FSType getType() {
        return type;
    }
}
