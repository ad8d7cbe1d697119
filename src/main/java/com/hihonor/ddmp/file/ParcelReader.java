/*
 * Reads one map entry from a Parcel per call, so it can drive a counted loop. Kind 0 reads two
 * strings. Any other kind reads a string key, a null flag and an optional ErrorCode. The int
 * argument is ignored, so entries must be read in the order they were written.
 */
package com.hihonor.ddmp.file;

import android.os.Parcel;

import com.hihonor.ddmp.file.entity.ErrorCode;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

public final class ParcelReader implements IntConsumer {
    public final int kind;
    public final Map map;
    public final Parcel parcel;

    public ParcelReader(Parcel parcel, HashMap map, int kind) {
        this.kind = kind;
        this.parcel = parcel;
        this.map = map;
    }

    @Override // java.util.function.IntConsumer
    public final void accept(int i) {
        switch (kind) {
            case 0:
                // Arguments evaluate left to right, so the first string read is the key.
                map.put(parcel.readString(), parcel.readString());
                return;
            default:
                map.put(parcel.readString(), parcel.readInt() != 0 ? ErrorCode.CREATOR.createFromParcel(parcel) : null);
                return;
        }
    }
}
