/*
 * Describes an action definition: its sequence number, id, description, cache flag, and lists of
 * input and output entries. It serializes to JSON through fastjson names and travels through a
 * Parcel in the order index, id, description, the two lists, then useCache.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import galvodor.DeepCloneable;

import java.util.ArrayList;

public class ActionModel extends DeepCloneable implements Parcelable {
    /**
     * 动作序号
     */
    @JSONField(name = "index")
    public int index;

    /**
     * 动作标识
     */
    @JSONField(name = "id")
    public String actionId;

    /**
     * 动作描述
     */
    @JSONField(name = "description")
    public String description;

    /**
     * Defaults to -1, as Action.useCache does; it is parcelled last.
     */
    @JSONField(name = "useCache")
    public int useCache = -1;

    @JSONField(name = "inDataList")
    public ArrayList inDataList;

    @JSONField(name = "outDataList")
    public ArrayList outDataList;

    public ActionModel() {
    }

    /**
     * Must read in the same order as writeToParcel writes. Unlike Action, the lists here are
     * nullable fields that are replaced on read rather than filled.
     */
    public ActionModel(Parcel parcel) {
        index = parcel.readInt();
        actionId = parcel.readString();
        description = parcel.readString();
        // The app class loader is used so that app-defined element types are read back. A
        // list written as null reads back as null.
        inDataList = parcel.readArrayList(ActionModel.class.getClassLoader());
        outDataList = parcel.readArrayList(ActionModel.class.getClassLoader());
        useCache = parcel.readInt();
    }

    public static final Creator<ActionModel> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel source) {
            return new ActionModel(source);
        }

        public final Object[] newArray(int size) {
            return new ActionModel[size];
        }
    };

    public final int describeContents() {
        return 0;
    }

    /**
     * writeList accepts null and writes a marker that readArrayList turns back into null; list
     * elements must be types Parcel.writeValue can handle.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(actionId);
        dest.writeString(description);
        dest.writeList(inDataList);
        dest.writeList(outDataList);
        dest.writeInt(useCache);
    }
}
