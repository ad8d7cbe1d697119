/*
 * Base Android service whose onCreate calls the subclass's createProfileService and discards the
 * returned object. onBind returns null, so clients cannot bind to it, and onDestroy only logs.
 */
package com.hihonor.devicemanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import galvodor.DMLog;

public abstract class DeviceProfileService extends Service {
    public abstract DeviceManagerBase createProfileService();

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        DMLog.info("DevProfileSer","onCreate");
        createProfileService();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        DMLog.info("DevProfileSer","onDestroy");
    }
}
