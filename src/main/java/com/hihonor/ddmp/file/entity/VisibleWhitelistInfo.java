/*
 * Carries a node id, a list of paths and a VisibleWhitelistOp (ADD or SUB) between processes. The
 * Parcel form is a string, then a string list, then the op as a nested Parcelable. writeToParcel
 * writes them in that order and the Parcel constructor reads them back in that order through
 * CREATOR.
 */
package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * class that represent whitelist info
 *
 */
public class VisibleWhitelistInfo implements Parcelable {
    private final String nodeId;
    private final List<String> paths;
    private final VisibleWhitelistOp op;

    /**
     * constructor
     * @param nodeId nodeId
     * @param paths paths
     * @param op op
     */
    public VisibleWhitelistInfo(String nodeId, List<String> paths, VisibleWhitelistOp op) {
        this.nodeId = nodeId;
        // The list is stored by reference, so later changes the caller makes to it show through
        // getPaths and in any later parcelling.
        this.paths = paths;
        this.op = op;
    }

    public VisibleWhitelistInfo(Parcel in) {
        nodeId = in.readString();
        // createStringArrayList pairs with writeStringList. A list written as null comes back as
        // null, and an empty list comes back as an empty ArrayList.
        paths = in.createStringArrayList();
        op = in.readParcelable(VisibleWhitelistOp.class.getClassLoader());
    }

    public static final Creator<VisibleWhitelistInfo> CREATOR = new Creator<VisibleWhitelistInfo>() {
        @Override
        public VisibleWhitelistInfo createFromParcel(Parcel in) {
            return new VisibleWhitelistInfo(in);
        }

        @Override
        public VisibleWhitelistInfo[] newArray(int size) {
            return new VisibleWhitelistInfo[size];
        }
    };


    /**
     * get nodeId
     * @return nodeId
     */
    public String getNodeId() {
        return nodeId;
    }


    /**
     * get paths
     * @return paths
     */
    public List<String> getPaths() {
        return paths;
    }


    /**
     * get op
     * @return op
     */
    public VisibleWhitelistOp getOp() {
        return op;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(nodeId);
        dest.writeStringList(paths);
        dest.writeParcelable(op, flags);
    }
}
