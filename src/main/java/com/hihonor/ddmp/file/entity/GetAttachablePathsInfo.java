/*
 * An immutable request holding a node id, a package name and an additional-strategy string, sent
 * between processes as a Parcelable. writeToParcel writes the three strings in a fixed order. The
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * class that represent get attachable paths info
 */
public class GetAttachablePathsInfo implements Parcelable {
    private final String nodeId;
    private final String pkgName;
    private final String additionalStrategy;

    /**
     * constructor
     *
     * @param nodeId             nodeId
     * @param pkgName            pkgName
     * @param additionalStrategy additionalStrategy
     */
    public GetAttachablePathsInfo(String nodeId, String pkgName, String additionalStrategy) {
        this.nodeId = nodeId;
        this.pkgName = pkgName;
        this.additionalStrategy = additionalStrategy;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Since all three are
     * strings, swapping two reads would silently swap their values with no error.
     */
    public GetAttachablePathsInfo(Parcel in) {
        nodeId = in.readString();
        pkgName = in.readString();
        additionalStrategy = in.readString();
    }
    public String getAdditionalStrategy() {
        return additionalStrategy;
    }

    /**
     * get node id
     *
     * @return node id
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
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // This write order is the wire format. A new field must be appended here and read at the
        // matching position in the Parcel constructor.
        dest.writeString(nodeId);
        dest.writeString(pkgName);
        dest.writeString(additionalStrategy);
    }

    public static final Creator<GetAttachablePathsInfo> CREATOR = new Creator<GetAttachablePathsInfo>() {
        @Override
        public GetAttachablePathsInfo createFromParcel(Parcel in) {
            return new GetAttachablePathsInfo(in);
        }

        @Override
        public GetAttachablePathsInfo[] newArray(int size) {
            return new GetAttachablePathsInfo[size];
        }
    };
}
