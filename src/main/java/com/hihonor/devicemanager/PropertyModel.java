/*
 * Describes one property of a service model: its id, type, access, default, numeric bounds and an
 * optional list of enumerated values. Each enumerated value is carried by the nested InnerValue.
 * Both classes map to JSON through fastjson names. They parcel their fields in a fixed order that
 * differs from declaration order, so each constructor must read exactly what its writeToParcel
 * writes.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import galvodor.DeepCloneable;

import java.util.ArrayList;

public class PropertyModel extends DeepCloneable implements Parcelable {
    public static final Parcelable.Creator<PropertyModel> CREATOR = new Parcelable.Creator<PropertyModel>() {
        @Override
        public PropertyModel createFromParcel(Parcel in) {
            return new PropertyModel(in);
        }

        @Override
        public PropertyModel[] newArray(int size) {
            return new PropertyModel[size];
        }
    };
    @JSONField(name = "access")
    public int access;
    @JSONField(name = "defaultValue")
    public Object defaultValue;
    @JSONField(name = "description")
    public String description;
    /**
     * The JSON key is id, while the Java field is propertyId.
     */
    @JSONField(name = "id")
    public String propertyId;
    @JSONField(name = "valueList")
    public ArrayList valueList;
    @JSONField(name = "index")
    public int index;
    @JSONField(name = "maxLength")
    public int maxLength;
    @JSONField(name = "maxValue")
    public int maxValue;
    @JSONField(name = "minValue")
    public int minValue;
    @JSONField(name = "type")
    public String type;

    /**
     * One allowed value with its description, stored as an element of valueList.
     */
    public static class InnerValue extends DeepCloneable implements Parcelable {
        public static final Parcelable.Creator<InnerValue> CREATOR = new Parcelable.Creator<InnerValue>() {
            @Override
            public InnerValue createFromParcel(Parcel in) {
                return new InnerValue(in);
            }

            @Override
            public InnerValue[] newArray(int size) {
                return new InnerValue[size];
            }
        };
        @JSONField(name = "description")
        public String description;
        @JSONField(name = "value")
        public Object value;

        public InnerValue() {
        }

        public InnerValue(Parcel in) {
            // The value is read before the description, matching writeToParcel; readValue restores
            // the value's runtime type.
            this.value = in.readValue(getClass().getClassLoader());
            this.description = in.readString();
        }

        @Override // android.os.Parcelable
        public final int describeContents() {
            return 0;
        }

        @Override // android.os.Parcelable
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.value);
            dest.writeString(this.description);
        }

        @Override
        public final String toString() {
            // Only the value is shown; the description is left out.
            return "{val=" + this.value + "}";
        }
    }

    public PropertyModel() {
    }

    /**
     * Reads propertyId, valueList, defaultValue, description, index, access, type, minValue,
     * maxValue and maxLength in that sequence; adding a field means adding it at the same position
     * in both methods.
     */
    public PropertyModel(Parcel in) {
        this.propertyId = in.readString();
        // InnerValue's class loader is needed so the Parcelable entries written by writeList can
        // be re-created.
        this.valueList = in.readArrayList(InnerValue.class.getClassLoader());
        this.defaultValue = in.readValue(getClass().getClassLoader());
        this.description = in.readString();
        this.index = in.readInt();
        this.access = in.readInt();
        this.type = in.readString();
        // Bounds are read min first, then max, matching the write side.
        this.minValue = in.readInt();
        this.maxValue = in.readInt();
        this.maxLength = in.readInt();
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.propertyId);
        dest.writeList(this.valueList);
        dest.writeValue(this.defaultValue);
        dest.writeString(this.description);
        dest.writeInt(this.index);
        dest.writeInt(this.access);
        dest.writeString(this.type);
        dest.writeInt(this.minValue);
        dest.writeInt(this.maxValue);
        dest.writeInt(this.maxLength);
    }

    @Override
    public final String toString() {
        // Shows only the id and the default value.
        return "{pId=" + this.propertyId + ", defVal=" + this.defaultValue + "}";
    }
}
