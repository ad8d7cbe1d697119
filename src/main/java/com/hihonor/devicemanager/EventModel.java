/*
 * Models an event as id, description and a list of output data, mapped to JSON keys through
 * fastjson's JSONField names and sent through a Parcel. The Parcel constructor and writeToParcel
 * must keep the same field order: eventId, description, then the list.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import galvodor.DeepCloneable;

import java.util.ArrayList;

/**
 * An event of a service model, shaped like ActionModel: id, description and its output data.
 */
public class EventModel extends DeepCloneable implements Parcelable {
    /**
     * Serialized under the key "id", so JSON from the service fills eventId.
     */
    @JSONField(name = "id")
    public String eventId;

    @JSONField(name = "description")
    public String description;

    @JSONField(name = "outDataList")
    public ArrayList outDataList;

    public EventModel() {
    }

    public EventModel(Parcel parcel) {
        eventId = parcel.readString();
        description = parcel.readString();
        // Elements are resolved with this class's loader, so any Parcelable kept in the list must
        // be loadable by it; a list written as null comes back as null.
        outDataList = parcel.readArrayList(EventModel.class.getClassLoader());
    }

    public static final Creator<EventModel> CREATOR = new Creator<EventModel>() {
        public EventModel createFromParcel(Parcel source) {
            return new EventModel(source);
        }

        public EventModel[] newArray(int size) {
            return new EventModel[size];
        }
    };

    public final int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor exactly, or a received event would get its fields
     * shifted.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventId);
        dest.writeString(description);
        dest.writeList(outDataList);
    }
}
