package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * class that represent the info for opening a file
 */
public class OpenFileInfo implements Parcelable {
    private final String nodeId;
    private final String name;
    private final String packageName;
    private final int permission;

    /**
     * constructor
     *
     * @param nodeId      node id
     * @param name        name
     * @param packageName pkgName
     * @param permission  permission
     */
    public OpenFileInfo(String nodeId, String name, String packageName, int permission) {
        this.nodeId = nodeId;
        this.name = name;
        this.packageName = packageName;
        this.permission = permission;
    }

    /**
     * Mirrors the order in writeToParcel: three strings, then permission as an int. Moving the int
     * on one side only would misalign every field after it.
     */
    public OpenFileInfo(Parcel in) {
        nodeId = in.readString();
        name = in.readString();
        packageName = in.readString();
        permission = in.readInt();
    }

    public static final Creator<OpenFileInfo> CREATOR = new Creator<OpenFileInfo>() {
        @Override
        public OpenFileInfo createFromParcel(Parcel in) {
            return new OpenFileInfo(in);
        }

        @Override
        public OpenFileInfo[] newArray(int size) {
            return new OpenFileInfo[size];
        }
    };

    /**
     * get name
     *
     * @return name
     */
    public String getName() {
        return name;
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
     * get permission
     *
     * @return permission
     */
    public int getPermission() {
        return permission;
    }

    /**
     * get package name
     *
     * @return package name
     */
    public String getPackageName() {
        return packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeString(nodeId);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeInt(permission);
    }
}
