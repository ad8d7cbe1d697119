/*
 * Stand-in for the platform's com.hihonor.android.os.storage.StorageManagerEx (not served by any
 * registry): only the member the file service calls. The volume list is the one the host's
 * StorageManager reports.
 */
package com.hihonor.android.os.storage;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public final class StorageManagerEx {
    private StorageManagerEx() {
    }

    public static StorageVolume[] getVolumeList(StorageManager storageManager) {
        return storageManager.getStorageVolumes().toArray(new StorageVolume[0]);
    }
}
