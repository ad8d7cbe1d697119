/*
 * One indexed value in an Action's input or output list. index and value go to JSON, while
 * propertyId is excluded from JSON yet still carried across a Parcel.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import galvodor.DeepCloneable;

public class ActionData extends DeepCloneable implements Parcelable {
    @JSONField(name = "index")
    public int index;
    @JSONField(name = "value")
    public Object value;
    @JSONField(serialize = false, deserialize = false)
    public String propertyId = "";

    public ActionData() {
    }

    public ActionData(Parcel parcel) {
        index = parcel.readInt();
        propertyId = parcel.readString();
        // readValue needs a class loader to rebuild a Parcelable or Serializable value; this
        // class's loader is passed so that app types resolve.
        this.value = parcel.readValue(this.getClass().getClassLoader());
    }

    public static final Creator<ActionData> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel source) {
            return new ActionData(source);
        }

        public final Object[] newArray(int size) {
            return new ActionData[size];
        }
    };

    public final int describeContents() {
        return 0;
    }

    public final String toString() {
        return "{idx="
                + index + ", pId='" + propertyId + ", pVal="
                + value + '}';
    }

    /**
     * The order index, propertyId, value mirrors the Parcel constructor, and value must be a type
     * that Parcel.writeValue accepts.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(propertyId);
        dest.writeValue(this.value);
    }
}
