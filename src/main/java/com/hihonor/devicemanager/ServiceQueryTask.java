/*
 * Performs two service queries, chosen by type. Type 0 fetches the local device and links it to
 * the client. Any other type exchanges version info and stores the service's version on the
 * client. The class also works as a Predicate that forwards to the wrapped object, which then has
 * to be a java.util.function.Predicate and not a client.
 */
package com.hihonor.devicemanager;

import android.content.ClipData;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.core.util.Predicate;

import galvodor.DMLog;

/**
 * DeviceManagerClient相关任务
 */
public final class ServiceQueryTask implements DeviceManagerClient.ThrowingSupplier<Object>, Predicate<Object> {
    public final int type;
    /**
     * Typed Object because the same class wraps a client for get and a predicate for test.
     */
    public final Object manager;

    public ServiceQueryTask(int type, Object manager) {
        this.type = type;
        this.manager = manager;
    }

    @Override
    public final Object get() throws RemoteException, DeviceException {
        switch (type) {
            case 0:
                DeviceManagerClient manager0 = (DeviceManagerClient) manager;
                if (manager0.service == null) {
                    throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
                }
                Device device = manager0.service.getDevice();
                if (device != null) {
                    // Linking lets the returned device reach the client and its service later.
                    device.manager = manager0;
                }
                return device;
            default:
                DeviceManagerClient manager1 = (DeviceManagerClient) manager;
                if (manager1.service == null) {
                    throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
                }
                Bundle args = new Bundle();
                Bundle versionBundle = new Bundle();
                // Sends SDK version 1 together with this client's id.
                versionBundle.putInt("sdkVersionValue", 1);
                versionBundle.putString("clientId", manager1.clientId);
                args.putBundle("serviceVersionKey", versionBundle);
                manager1.service.getSimpleData(args);
                Bundle bundle = args.getBundle("serviceVersionKey");
                // If the nested bundle is missing after the call, serviceVersion keeps its earlier
                // value, which is 0 for a new client.
                if (bundle != null) {
                    manager1.serviceVersion = bundle.getInt("serviceVersionValue");
                }
                DMLog.info("DevMgr", "service version is: " + manager1.serviceVersion);
                // Returns the stored field, so a missing reply still gives back the earlier
                // version.
                return Integer.valueOf(manager1.serviceVersion);
        }
    }

    @Override
    public final boolean test(Object o) {
        // Casts each item to ClipData.Item before delegating, so any other item type throws
        // ClassCastException.
        return ((java.util.function.Predicate) manager).test((ClipData.Item) o);
    }
}
