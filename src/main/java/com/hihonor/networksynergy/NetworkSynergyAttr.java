/*
 * Parcelable holder for integer attributes: a flags int plus a map from attribute id to an integer
 * array. The wire format is flags, entry count, then for each entry its id followed by an int
 * array, and writeToParcel and the Parcel constructor must keep that order. Reading rejects counts
 * outside 1 to 64 and leaves the map empty, and getValues hands out a primitive copy of one entry.
 */
package com.hihonor.networksynergy;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkSynergyAttr implements Parcelable {
    /**
     * Carried through the parcel unchanged; nothing in this class interprets it.
     */
    public int flags;
    public static final Creator<NetworkSynergyAttr> CREATOR = new Creator<NetworkSynergyAttr>() {
        @Override
        public NetworkSynergyAttr createFromParcel(Parcel parcel) {
            return new NetworkSynergyAttr(parcel);
        }

        @Override
        public NetworkSynergyAttr[] newArray(int size) {
            return new NetworkSynergyAttr[size];
        }
    };

    /**
     * Boxed arrays because the map stores objects; ConcurrentHashMap accepts no null values, and
     * the constructor skips null arrays before put.
     */
    public ConcurrentHashMap<Integer, Integer[]> attrs;

    public NetworkSynergyAttr(Parcel parcel) {
        this.flags = parcel.readInt();
        int size = parcel.readInt();
        this.attrs = new ConcurrentHashMap<>();
        // Example: a count of 0 or 65 yields an empty map with flags kept and the remaining parcel
        // data left unread; a count from 1 to 64 is read entry by entry.
        if (size <= 0 || size > 64) {
            Log.e("NetworkSynergyAttr", "NetworkSynergyAttr: size = " + size);
            return;
        }
        for (int index = 0; index < size; index++) {
            int attrName = parcel.readInt();
            int[] tempValues = parcel.createIntArray();
            // createIntArray gives null for an array written with length -1; such entries are
            // dropped, and a repeated id keeps the later array, so the map can hold fewer entries
            // than size.
            if (tempValues != null) {
                Integer[] values = new Integer[tempValues.length];
                for (int i = 0; i < tempValues.length; i++) {
                    values[i] = tempValues[i];
                }
                this.attrs.put(attrName, values);
            }
        }
    }

    public int[] getValues(int attrName) {
        Integer[] values = this.attrs.get(attrName);
        // An absent id and an empty array both return null, so callers cannot tell them apart.
        if (values == null || values.length == 0) {
            return null;
        }
        // A fresh primitive array, so changes to the result leave the stored values untouched.
        int[] data = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = values[i];
        }
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // this.flags is the field; the method's flags parameter holds the framework's write flags
        // and is not written.
        parcel.writeInt(this.flags);
        // The count goes first because the Parcel constructor reads it before any entry.
        parcel.writeInt(this.attrs.size());
        for (Map.Entry<Integer, Integer[]> entry : this.attrs.entrySet()) {
            parcel.writeInt(entry.getKey());
            Integer[] values = entry.getValue();
            int[] tempValues = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                tempValues[i] = values[i];
            }
            parcel.writeIntArray(tempValues);
        }
    }
}
