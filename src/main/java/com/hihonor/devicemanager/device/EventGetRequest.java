/*
 * Parcelable event query holding a device id, an events map and an event-filter map, written as
 * id, events, filters and read back in that same order.
 */
package com.hihonor.devicemanager.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.Event;

import java.util.HashMap;

public class EventGetRequest implements Parcelable {
    public final String deviceId;
    public final HashMap eventFilters;
    public HashMap events;

    public EventGetRequest(Parcel in) {
        this.events = new HashMap();
        this.eventFilters = new HashMap();
        deviceId = in.readString();
        // This replaces the map created above with a fresh one read using a null loader.
        // eventFilters, being final, is instead filled in place using Event's loader.
        events = in.readHashMap(null);
        ClassLoader classLoader = Event.class.getClassLoader();
        in.readMap(eventFilters, classLoader);
    }

    public static final Creator<EventGetRequest> CREATOR = new Creator<EventGetRequest>() {
        @Override
        public EventGetRequest createFromParcel(Parcel in) {
            return new EventGetRequest(in);
        }

        @Override
        public EventGetRequest[] newArray(int size) {
            return new EventGetRequest[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeMap(events);
        dest.writeMap(eventFilters);
    }
}
