package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * class that represent get file lake info
 *
 */
public class GetFileLakeInfo implements Parcelable {
    private String nodeId;
    private String localPath;
    private String remotePath;
    private String pkgName;
    private FSType type;

    /**
     * constructor
     *
     * @param nodeId          node id
     * @param localPath       local path
     * @param remotePath      remote path
     * @param assignedPkgName assignedPkgName
     * @param type            file system type
     */
    public GetFileLakeInfo(String nodeId, String localPath, String remotePath, String assignedPkgName, FSType type) {
        this.nodeId = nodeId;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.pkgName = assignedPkgName;
        this.type = type;
    }

    /**
     * Reads fields in the order writeToParcel writes them; the type comes last as a nested
     * Parcelable, using FSType's class loader so its CREATOR can be found.
     */
    public GetFileLakeInfo(Parcel in) {
        nodeId = in.readString();
        localPath = in.readString();
        remotePath = in.readString();
        pkgName = in.readString();
        type = in.readParcelable(FSType.class.getClassLoader());
        // A null type reads back as RDFS, so an unmarshalled object always has a type even if the
        // sender had none.
        if (type == null) {
            type = FSType.RDFS;
        }
    }

    /**
     * get filesystem type
     *
     * @return filesystem type
     */
    public FSType getType() {
        return type;
    }

    /**
     * get local path
     *
     * @return local path
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * get remote path
     *
     * @return remote path
     */
    public String getRemotePath() {
        return remotePath;
    }

    /**
     * get nodeId
     *
     * @return nodeId
     */
    public String getNodeId() {
        return nodeId;
    }

    /**
     * get pkgName
     *
     * @return pkgName
     */
    public String getPkgName() {
        return pkgName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nodeId);
        dest.writeString(localPath);
        dest.writeString(remotePath);
        dest.writeString(pkgName);
        // A null type is written as a null Parcelable, which the reading constructor then replaces
        // with RDFS.
        dest.writeParcelable(type, flags);
    }

    public static final Creator<GetFileLakeInfo> CREATOR = new Creator<GetFileLakeInfo>() {
        @Override
        public GetFileLakeInfo createFromParcel(Parcel in) {
            return new GetFileLakeInfo(in);
        }

        @Override
        public GetFileLakeInfo[] newArray(int size) {
            return new GetFileLakeInfo[size];
        }
    };
}
