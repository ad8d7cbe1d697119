/*
 * Carries one conflict record across processes as a Parcelable: ids, conflict type and side, a map
 * of connect ids, and two int statuses. writeToParcel and the Parcel constructor move the same
 * nine fields in the same order, and CREATOR rebuilds instances through that constructor. Equality
 * and hashing rest only on nodeId and conflictSide, so records that differ in any other field
 * count as the same entry in sets and maps.
 */
package com.hihonor.controlcenter_aar.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import datasync.DataSyncLog;

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  冲突结果
 */
public class ConflictionResult implements Parcelable {
    public static final Creator<ConflictionResult> CREATOR = new Creator<ConflictionResult>() {
        @Override
        public ConflictionResult createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, so the parcel must have been written by
            // writeToParcel of this class.
            return new ConflictionResult(in);
        }

        @Override
        public ConflictionResult[] newArray(int size) {
            return new ConflictionResult[size];
        }
    };
    /**
     *  云Id
     */
    public String cloudId;
    /**
     *  Node Id
     */
    public String nodeId;
    /**
     *  Udid
     */
    public String udid;
    /**
     *设备ID
     */
    public String deviceId;
    /**
     *冲突类型
     */
    public int conflictType;
    /**
     *  冲突设备侧
     */
    public int conflictSide;
    /**
     *  连接设备ID列表
     */
    public AbstractMap<String, String> connectIds = new ConcurrentHashMap<>();
    /**
     *  状态
     */
    public int state = -1;
    /**
     *  冲突状态
     */
    public int conflictStatus = -1;

    public ConflictionResult() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: nodeId, cloudId, type, side,
     * deviceId, udid, map, state, conflictStatus. Moving a read or write on only one side shifts
     * every later field.
     */
    public ConflictionResult(Parcel in) {
        nodeId = in.readString();
        cloudId = in.readString();
        conflictType = in.readInt();
        conflictSide = in.readInt();
        deviceId = in.readString();
        udid = in.readString();
        // readHashMap returns a HashMap, so after unparceling connectIds is no longer the
        // ConcurrentHashMap the field starts with.
        connectIds = in.readHashMap(getClass().getClassLoader(), String.class, String.class);
        state = in.readInt();
        conflictStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two results are equal when their nodeIds are both null or equal by String.equals, and their
     * conflictSide values match; conflictType, deviceId, udid, connectIds and the statuses are
     * ignored.
     */
    @Override
    public boolean equals(@Nullable Object item) {
        if (this == item) {
            return true;
        }
        if (item == null) {
            return false;
        }
        if (getClass() != item.getClass()) {
            return false;
        }
        ConflictionResult conflictionResultItem = (ConflictionResult) item;
        String itemNodeId = conflictionResultItem.nodeId;
        if (this.nodeId == null) {
            if (itemNodeId != null) {
                return false;
            }
        } else if (!nodeId.equals(itemNodeId)) {
            return false;
        }
        return conflictSide == conflictionResultItem.conflictSide;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields equals compares, so equal objects hash alike; e.g. nodeId
        // null and conflictSide 2 gives 31 * (31 * 1 + 0) + 2 = 963.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((nodeId == null) ? 0 : nodeId.hashCode());
        result = prime * result + conflictSide;
        return result;
    }

    @Override
    public String toString() {
        // deviceId and connectIds are passed through DataSyncLog.mask before they are logged. nodeId,
        // cloudId and udid are left out of the text.
        return "conflictionResult deviceId is: " + DataSyncLog.mask(this.deviceId) + " conflictType is: "
                + conflictType + " conflictSide is: " + conflictSide + ", connectIds: "
                + DataSyncLog.mask(connectIds.toString());
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order field for field.
        dest.writeString(nodeId);
        dest.writeString(cloudId);
        dest.writeInt(conflictType);
        dest.writeInt(conflictSide);
        dest.writeString(deviceId);
        dest.writeString(udid);
        dest.writeMap(connectIds);
        dest.writeInt(state);
        dest.writeInt(conflictStatus);
    }
}
