/*
 * A single property value keyed by id, exchanged as JSON or as a parcel holding the id and then
 * the value.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import galvodor.DeepCloneable;
import dcc.sync.FileSyncUtil;

import java.util.Objects;

public class Property extends DeepCloneable implements ISimpleGettableData {
    public static final Parcelable.Creator<Property> CREATOR = new Parcelable.Creator<Property>() {
        @Override
        public Property createFromParcel(Parcel in) {
            return new Property(in);
        }

        @Override
        public Property[] newArray(int size) {
            return new Property[size];
        }
    };
    @JSONField(name = "propertyId")
    public String propertyId;
    /**
     * The value is untyped, so the parcel uses writeValue and readValue, which tag the runtime
     * type; the value must be a type that Parcel.writeValue accepts.
     */
    @JSONField(name = "propertyValue")
    public Object propertyValue;

    /**
     * Arguments come value first, then id, the reverse of field order.
     */
    public Property(Object value, String id) {
        this.propertyId = id;
        this.propertyValue = value;
    }

    public Property(Parcel in) {
        this.propertyId = in.readString();
        this.propertyValue = in.readValue(null);
    }

    public Property() {
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.propertyId);
        dest.writeValue(this.propertyValue);
    }

    @Override
    public final String toString() {
        // The value is turned into text with Objects.toString, which gives "null" for a null
        // value, and is passed through FileSyncUtil.maskLong before logging.
        return "{pId=" + this.propertyId + ", pVal=" + FileSyncUtil.maskLong(Objects.toString(this.propertyValue)) + ", rptId=0}";
    }
}
