/*
 * Event record holding an identifier, a description and a map of output data. It is serialized
 * both as JSON via fastjson field names and as an Android parcel. The parcel constructor reads the
 * three fields in the same order that writeToParcel writes them.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import galvodor.DeepCloneable;

import java.util.HashMap;

public class Event extends DeepCloneable implements ISimpleGettableData {
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
    @JSONField(name = "eventId")
    public String eventId;
    @JSONField(name = "eventDesc")
    public String eventDesc;
    @JSONField(name = "outDataList")
    public HashMap outDataList;

    public Event() {
    }

    /**
     * Field order here must stay in step with writeToParcel, since a parcel carries no field
     * names.
     */
    public Event(Parcel in) {
        this.eventId = in.readString();
        this.eventDesc = in.readString();
        this.outDataList = in.readHashMap(null);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eventId);
        dest.writeString(this.eventDesc);
        dest.writeMap(this.outDataList);
    }

    @Override
    public final String toString() {
        // Only eventId, eventDesc and outDataList vary; the pList and rptId parts are fixed text.
        return "{evtId='" + this.eventId + ", evtDes='" + this.eventDesc + ", outData=" + this.outDataList + ", pList=null, rptId=0}";
    }
}
