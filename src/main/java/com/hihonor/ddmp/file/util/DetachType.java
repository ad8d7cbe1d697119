package com.hihonor.ddmp.file.util;

import android.os.Parcel;

/**
 * Constants are sent as ordinals, so reordering or inserting values changes what each received
 * number means.
 */
public enum DetachType {

    DETACH,
    DEVICE_OFFLINE,
    BUSINESS_CRASH;

    /**
     * get type
     *
     * @param ordinal code
     * @return DetachType
     */
    public static DetachType get(final int ordinal) {
        final DetachType[] vals = values();
        // Negative or unknown ordinals fall back to DETACH instead of throwing.
        if (ordinal < 0 || ordinal >= vals.length) {
            return DETACH;
        }
        return vals[ordinal];
    }

    /**
     * write int to parcel
     *
     * @param dest  out parcel
     * @param flags write to parcel flags
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(ordinal());
    }
}
