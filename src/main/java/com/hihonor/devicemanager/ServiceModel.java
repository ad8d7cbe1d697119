/*
 * Schema for one service inside a product model, listing its property, event and action models
 * alongside its id, index, title and description. It maps to JSON through fastjson names. It
 * parcels the three lists as typed lists, which store no per-element class name.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import galvodor.DeepCloneable;

import java.util.ArrayList;

public class ServiceModel extends DeepCloneable implements Parcelable {
    public static final Parcelable.Creator<ServiceModel> CREATOR = new Parcelable.Creator<ServiceModel>() {
        @Override
        public ServiceModel createFromParcel(Parcel in) {
            return new ServiceModel(in);
        }

        @Override
        public ServiceModel[] newArray(int size) {
            return new ServiceModel[size];
        }
    };
    @JSONField(name = "actionList")
    public ArrayList actionList;
    @JSONField(name = "description")
    public String description;
    @JSONField(name = "eventList")
    public ArrayList eventList;
    @JSONField(name = "id")
    public String id;
    @JSONField(name = "index")
    public int index;
    @JSONField(name = "propertyList")
    public ArrayList propertyList;
    @JSONField(name = "title")
    public String title;

    public ServiceModel() {
    }

    /**
     * Reads id, index, title and description, then the property, event and action lists, the exact
     * sequence that writeToParcel uses.
     */
    public ServiceModel(Parcel in) {
        this.id = in.readString();
        this.index = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        // createTypedArrayList needs the element CREATOR because typed lists carry no class names;
        // PropertyModel, EventModel and ActionModel must match the types written by
        // writeTypedList.
        this.propertyList = in.createTypedArrayList(PropertyModel.CREATOR);
        this.eventList = in.createTypedArrayList(EventModel.CREATOR);
        this.actionList = in.createTypedArrayList(ActionModel.CREATOR);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.index);
        dest.writeString(this.title);
        dest.writeString(this.description);
        // A null list is written as a count of -1 and comes back null rather than empty.
        dest.writeTypedList(this.propertyList);
        dest.writeTypedList(this.eventList);
        dest.writeTypedList(this.actionList);
    }

    @Override
    public final String toString() {
        return "{svcId=" + this.id + ", idx=" + this.index + ", title=" + this.title + ", des=" + this.description + ", pModList=" + this.propertyList + ", evntModList=" + this.eventList + ", actModList=" + this.actionList + "}";
    }
}
