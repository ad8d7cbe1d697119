/*
 * Parcelable session description: a concurrent map from attribute id to an int array, plus scalar
 * session fields. setAttribute and getAttributeIds convert between int[] and the Integer[] values
 * stored in the map. writeToParcel and the Parcel constructor share one layout: maxAttributes,
 * entry count, a key and int array per entry, then secure, type, mode, flags, state, name and
 * ready. extras is not parcelled, so an unparcelled instance has it null.
 */
package com.hihonor.hwddmp.servicebus;

import app.log.LogUtil;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SessionAttribute implements Parcelable {
    public static final Creator<SessionAttribute> CREATOR = new Creator<SessionAttribute>() {
        @Override
        public final SessionAttribute createFromParcel(Parcel source) {
            return new SessionAttribute(source);
        }

        @Override
        public final SessionAttribute[] newArray(int size) {
            return new SessionAttribute[size];
        }
    };
    /**
     * Keys are attribute ids; values are boxed copies of the int arrays given to setAttribute.
     */
    public final ConcurrentHashMap<Integer, Integer[]> attributes;
    public JSONObject extras = null;
    public boolean ready = false;
    public boolean secure = false;
    public String sessionName = "";
    public int sessionState = 0;
    public int sessionType = 0;
    public int sessionFlags = 0;
    public int sessionMode = 0;
    /**
     * Defaults to 8 and travels through the parcel, but setAttribute checks its own limit of 64
     * instead.
     */
    public final int maxAttributes;

    public final void setAttribute(int[] attr, int attrId) {
        // Once 64 entries exist every put is refused, even one that would replace an existing id.
        if (this.attributes.size() >= 64) {
            LogUtil.logError("SessionAttribute", "setAttribute error");
            return;
        }
        Integer[] integers = new Integer[attr.length];
        for (int i = 0; i < attr.length; i++) {
            integers[i] = Integer.valueOf(attr[i]);
        }
        this.attributes.put(Integer.valueOf(attrId), integers);
    }

    public final int[] getAttributeIds() {
        // Reads the entry stored under id 7; an absent or empty array gives null rather than an
        // empty int[].
        Integer[] integer = (Integer[]) this.attributes.get(Integer.valueOf(7));
        if (integer == null || integer.length == 0) {
            return null;
        }
        int[] ret = new int[integer.length];
        for (int i = 0; i < integer.length; i++) {
            ret[i] = integer[i].intValue();
        }
        return ret;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.maxAttributes);
        // The count written here must equal the number of pairs that follow, since the reader
        // loops on it.
        dest.writeInt(this.attributes.size());
        for (Map.Entry<Integer, Integer[]> pair : this.attributes.entrySet()) {
            dest.writeInt(pair.getKey().intValue());
            Integer[] integers = pair.getValue();
            int[] ints = new int[integers.length];
            for (int i = 0; i < integers.length; i++) {
                ints[i] = integers[i].intValue();
            }
            dest.writeIntArray(ints);
        }
        dest.writeInt(this.secure ? 1 : 0);
        dest.writeInt(this.sessionType);
        dest.writeInt(this.sessionMode);
        dest.writeInt(this.sessionFlags);
        dest.writeInt(this.sessionState);
        dest.writeString(this.sessionName);
        dest.writeBoolean(this.ready);
    }

    public SessionAttribute() {
        this.maxAttributes = 8;
        this.attributes = new ConcurrentHashMap();
        this.extras = new JSONObject();
    }

    public SessionAttribute(Parcel in) {
        this.maxAttributes = in.readInt();
        int size = in.readInt();
        this.attributes = new ConcurrentHashMap();
        // Entries are read only when the count is from 1 to 64. Any other count reads no entries.
        if (size > 0 && size <= 64) {
            LogUtil.logInfo("SessionAttribute", "SessionAttribute: size = " + size);
            for (int i = 0; i < size; i++) {
                int key = in.readInt();
                int[] ints = in.createIntArray();
                // A null array skips the entry, so the map can end up with fewer than size
                // entries.
                if (ints != null) {
                    Integer[] value = new Integer[ints.length];
                    for (int j = 0; j < ints.length; j++) {
                        value[j] = Integer.valueOf(ints[j]);
                    }
                    this.attributes.put(Integer.valueOf(key), value);
                }
            }
        }
        // Scalar fields are read in the order writeToParcel writes them, and every entry must be
        // consumed first to reach them.
        this.secure = in.readInt() != 0;
        this.sessionType = in.readInt();
        this.sessionMode = in.readInt();
        this.sessionFlags = in.readInt();
        this.sessionState = in.readInt();
        this.sessionName = in.readString();
        this.ready = in.readBoolean();
    }
}
