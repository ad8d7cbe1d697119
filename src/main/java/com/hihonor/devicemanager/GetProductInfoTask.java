/*
 * Requests one kind of production info for a node, chosen by versionInfo, by sending a nested
 * Bundle to getSimpleData and reading the answer from the outer Bundle, with an empty string when
 * there is none.
 */
package com.hihonor.devicemanager;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * DeviceManagerClient相关任务类
 */
public final class GetProductInfoTask implements DeviceManagerClient.ThrowingSupplier {
    public final DeviceManagerClient manager;
    public final String nodeId;
    public final int versionInfo;

    public GetProductInfoTask(DeviceManagerClient manager, String nodeId, int versionInfo) {
        this.manager = manager;
        this.nodeId = nodeId;
        this.versionInfo = versionInfo;
    }

    @Override
    public final Object get() throws RemoteException, DeviceException {
        if (manager.service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        Bundle args = new Bundle();
        // Gives the Bundle this library's class loader, so values written back by the service can
        // be unparceled into this library's classes.
        args.setClassLoader(DeviceManagerClient.class.getClassLoader());
        Bundle nodeIdBundle = new Bundle();
        nodeIdBundle.putString("nodeId", nodeId);
        nodeIdBundle.putInt("versionInfoKey", versionInfo);
        args.putBundle("getDeviceProductInfoKey", nodeIdBundle);

        manager.service.getSimpleData(args);
        String productInfo = args.getString("getDeviceProductInfoValue");
        // A missing reply becomes an empty string, matching what getDeviceProductInfo returns on
        // error.
        return (productInfo == null) ? "" : productInfo;
    }
}
