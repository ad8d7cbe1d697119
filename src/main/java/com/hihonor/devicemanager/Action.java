/*
 * Holds one device command: its id, name and description, the input values sent to the device and
 * the output values returned, plus an error code and a cache flag. It maps to JSON through
 * fastjson field names and crosses processes as a Parcelable whose read and write orders must
 * match.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import galvodor.DeepCloneable;

import java.util.ArrayList;

public class Action extends DeepCloneable implements Parcelable {
    /**
     * 执行错误码
     */
    @JSONField(name = "errcode")
    public int errorCode;
    /**
     * 动作标识
     */
    @JSONField(name = "actionId")

    public String actionId;
    /**
     * 发送给设备侧的指令入参
     */
    @JSONField(name = "inData")
    public final ArrayList inData = new ArrayList<>();
    /**
     * 指令执行结果返回的值
     */
    @JSONField(name = "outData")
    public final ArrayList outData = new ArrayList<>();
    /**
     * 是否使用属性cache，默认-1
     */
    @JSONField(name = "useCache")
    public int useCache = -1;
    /**
     * 动作名称
     */
    @JSONField(name = "actionName")
    public String actionName;
    /**
     * 动作描述
     */
    @JSONField(name = "actionDescription")
    public String actionDescription;

    public Action() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Both lists are rebuilt as
     * ActionData, so their elements must be ActionData when written.
     */
    public Action(Parcel parcel) {
        actionId = parcel.readString();
        actionName = parcel.readString();
        actionDescription = parcel.readString();
        // readTypedList fills the existing final list in place, because the field cannot be
        // reassigned.
        parcel.readTypedList(inData, ActionData.CREATOR);
        parcel.readTypedList(outData, ActionData.CREATOR);
        errorCode = parcel.readInt();
        useCache = parcel.readInt();
    }

    public static final Creator<Action> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel source) {
            return new Action(source);
        }

        public final Object[] newArray(int size) {
            return new Action[size];
        }
    };

    public final int describeContents() {
        return 0;
    }

    /**
     * The lists print through their elements' toString, so ActionData entries appear as {idx=...,
     * pId=..., pVal=...}.
     */
    public final String toString() {
        return "{actId=" + actionId + ", actNm="
                + actionName + ", actDes=" + actionDescription + ", inData="
                + inData + ", outData=" + outData + ", errCode="
                + errorCode + ", useCache=" + useCache + '}';
    }

    /**
     * errorCode and useCache go last, after both lists; changing this order breaks the Parcel
     * constructor.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionId);
        dest.writeString(actionName);
        dest.writeString(actionDescription);
        dest.writeTypedList(inData);
        dest.writeTypedList(outData);
        dest.writeInt(errorCode);
        dest.writeInt(useCache);
    }
}
