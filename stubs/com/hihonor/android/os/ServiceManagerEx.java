/*
 * Stand-in for the platform's com.hihonor.android.os.ServiceManagerEx (a system API no registry
 * serves): looks system services up in android.os.ServiceManager, where the stand-ins register.
 */
package com.hihonor.android.os;

import android.os.IBinder;
import android.os.ServiceManager;

public final class ServiceManagerEx {
    private ServiceManagerEx() {
    }

    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
