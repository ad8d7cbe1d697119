/*
 * Runtime state of one device service: its id, its title, maps of properties, events and actions,
 * and an int error code. The three maps are final and created in both constructors, so neither
 * constructor leaves them null. Parceling fills them in place with readMap. The parcel order is
 * serviceId, title, properties, events, actions, errorCode, and it is identical on both sides.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import galvodor.DeepCloneable;

import java.util.HashMap;

public class Service extends DeepCloneable implements Parcelable {
    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };
    @JSONField(name = "actions")
    public final HashMap actions;
    /**
     * A plain int, not the ErrorCode enum.
     */
    @JSONField(name = "errorCode")
    public int errorCode;
    @JSONField(name = "events")
    public final HashMap events;
    @JSONField(name = "properties")
    public final HashMap properties;
    @JSONField(name = "serviceId")
    public String serviceId;
    @JSONField(name = "title")
    public String title;

    public Service() {
        this.properties = new HashMap();
        this.events = new HashMap();
        this.actions = new HashMap();
    }

    public Service(Parcel in) {
        this.properties = new HashMap();
        this.events = new HashMap();
        this.actions = new HashMap();
        this.serviceId = in.readString();
        this.title = in.readString();
        // Each map gets the class loader of its value type, Property, Event or Action, so its
        // Parcelable values can be re-created.
        in.readMap(this.properties, Property.class.getClassLoader());
        in.readMap(this.events, Event.class.getClassLoader());
        in.readMap(this.actions, Action.class.getClassLoader());
        // errorCode comes last, after all three maps, matching where writeToParcel puts it.
        this.errorCode = in.readInt();
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serviceId);
        dest.writeString(this.title);
        dest.writeMap(this.properties);
        dest.writeMap(this.events);
        dest.writeMap(this.actions);
        dest.writeInt(this.errorCode);
    }

    @Override
    public final String toString() {
        // Includes the full maps, so each entry's own toString is used.
        return "{svcId=" + this.serviceId + ", properties=" + this.properties + ", evnts=" + this.events + ", acts=" + this.actions + ", title=" + this.title + ", errCode=" + this.errorCode + "}";
    }
}
