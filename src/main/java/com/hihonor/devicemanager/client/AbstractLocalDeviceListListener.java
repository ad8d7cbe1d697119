/*
 * Bound service base class that turns each remote device-list change notification into a call on
 * the subclass's onDeviceListChanged.
 */
package com.hihonor.devicemanager.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import callbacks.LocalDeviceListListenerStub;

public abstract class AbstractLocalDeviceListListener extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        // Each bind gets a fresh stub, and its only callback forwards straight to the subclass
        // hook.
        return new LocalDeviceListListenerStub() {
            @Override
            public void onLocalDeviceListChanged() {
                onDeviceListChanged();
            }
        };
    }

    public abstract void onDeviceListChanged();
}
