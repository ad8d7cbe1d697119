package com.hihonor.ddmp.file;

import android.os.Parcel;

import java.util.function.BiConsumer;

import app.devices.watch.ServiceWatcher;

/**
 * Handles one entry per call, so it can be passed to Map.forEach. Kind 1 writes a string key and a
 * nullable FileLake into the target Parcel (BatchVolumeCallback's onLakesChanged). Any other kind
 * stores target as the nodeId of the second argument (kind 2 is the one constructed).
 */
public final class ParcelWriter implements BiConsumer {
    public final int kind;
    public final Object target;

    public ParcelWriter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        switch (kind) {
            case 1:
                Parcel parcel = (Parcel) target;
                String str = (String) obj;
                FileLake fileLake = (FileLake) obj2;
                parcel.writeString(str);
                // The 1/0 flag lets the reading side restore a null FileLake.
                if (fileLake != null) {
                    parcel.writeInt(1);
                    fileLake.writeToParcel(parcel, 0);
                    return;
                }
                parcel.writeInt(0);
                return;
            default:
                ((ServiceWatcher) obj2).nodeId = (String) target;
                return;
        }
    }
}
