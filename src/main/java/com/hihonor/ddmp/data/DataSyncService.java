/*
 * An Android bound service that creates one DataSyncServiceCore from the application context in
 * onCreate, returns that same object to every client in onBind, and stops and drops it in
 * onDestroy.
 */
package com.hihonor.ddmp.data;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hihonor.ddmp.data.stub.DataSyncServiceCore;

import datasync.DataSyncLog;

/**
 * DataSyncService
 */
public class DataSyncService extends Service {

    /**
     * serviceCore
     */
    public DataSyncServiceCore serviceCore;

    @Override
    public final IBinder onBind(Intent intent) {
        DataSyncLog.logInfo("DataSyncService", "onBind");
        return serviceCore;
    }

    @Override
    public final void onCreate() {
        DataSyncLog.logInfo("DataSyncService", "onCreate");
        // If a core already exists it is kept, so a repeated creation never replaces the binder
        // that onBind has already handed out.
        if (this.serviceCore != null) {
            return;
        }
        DataSyncLog.logInfo("DataSyncService", "metaDataSyncServiceCore is null.");
        this.serviceCore = new DataSyncServiceCore(getApplicationContext());
    }

    @Override
    public final void onDestroy() {
        DataSyncLog.logInfo("DataSyncService", "onDestroy");
        super.onDestroy();
        if (this.serviceCore != null) {
            this.serviceCore.stop();
            this.serviceCore = null;
        }
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        DataSyncLog.logInfo("DataSyncService", "onUnbind");
        // Returning false tells Android not to call onRebind when clients bind again later.
        return false;
    }
}
