package com.hihonor.ddmp.file;

import android.os.Parcel;

import com.hihonor.ddmp.file.entity.ErrorCode;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

/**
 * Reads one map entry per call and ignores the int argument. Kind 0 reads two strings. Any other
 * kind reads a string key and a flag-prefixed, nullable ErrorCode.
 */
public final class ParcelReader implements IntConsumer {
    public final int kind;
    public final Map map;
    public final Parcel parcel;

    public ParcelReader(Parcel parcel2, HashMap hashMap, int i) {
        this.kind = i;
        this.parcel = parcel2;
        this.map = hashMap;
    }

    @Override // java.util.function.IntConsumer
    public final void accept(int i) {
        int i2 = this.kind;
        Map map2 = this.map;
        Parcel parcel2 = this.parcel;
        switch (i2) {
            case 0:
                // Arguments are evaluated left to right, so the key is read before the value.
                map2.put(parcel2.readString(), parcel2.readString());
                return;
            default:
                map2.put(parcel2.readString(), parcel2.readInt() != 0 ? (ErrorCode) ErrorCode.CREATOR.createFromParcel(parcel2) : null);
                return;
        }
    }
}
