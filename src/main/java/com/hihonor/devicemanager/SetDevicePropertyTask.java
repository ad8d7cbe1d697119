/*
 * Wraps one request object that is used in two ways. run treats it as a DeviceUpdateRequest, sends
 * it to the service and checks the errorCode left on it. get treats it as a node id string and
 * fetches that node's UDID. DeviceManagerClient.setDeviceProperty calls run through
 * runWithReadLock after its main-thread check.
 */
package com.hihonor.devicemanager;

import android.os.Bundle;
import android.os.RemoteException;

import com.hihonor.devicemanager.device.DeviceUpdateRequest;

import galvodor.DMLog;
import com.hihonor.devicemanager.device.IDeviceManager;

/**
 * DeviceManagerClient相关任务类
 */
public final class SetDevicePropertyTask implements DeviceManagerClient.ThrowingRunnable,
        DeviceManagerClient.ThrowingSupplier {
    public final DeviceManagerClient manager;
    /**
     * Kept as Object so the same class can hold either a String id or a DeviceUpdateRequest;
     * calling the method that expects the other type throws ClassCastException.
     */
    public final Object request;

    public SetDevicePropertyTask(DeviceManagerClient manager, Object request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final Object get() throws RemoteException, DeviceException {
        String nodeId = (String) request;
        if (manager.service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        Bundle args = new Bundle();
        Bundle udidBundle = new Bundle();
        // The same UDID exchange as DeviceInfoTask type 0, except the id goes under nodeId instead
        // of cloudIdDataKey.
        udidBundle.putString("nodeId", nodeId);
        udidBundle.putString("udid", nodeId);
        args.putBundle("getUdid", udidBundle);
        manager.service.getSimpleData(args);
        Bundle bundle = args.getBundle("getUdid");
        // Returns an empty string when the nested bundle is gone, and null when it has no udid
        // entry.
        return (bundle == null) ? "" : bundle.getString("udid");
    }

    @Override
    public final void run() throws DeviceException {
        // A null request passes the cast and is then rejected as INVALID_ARGUMENT, but only after
        // the connection check.
        DeviceUpdateRequest updateRequest = (DeviceUpdateRequest) request;
        try {
            IDeviceManager service = manager.service;
            if (service == null) {
                throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
            }
            if (updateRequest == null) {
                throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "request is null");
            }
            service.setProperty(updateRequest);
            ErrorCode errorCode = updateRequest.errorCode;
            // A null errorCode is treated as success, and so is SUCCESS.
            if (errorCode != null) {
                String errMsg = errorCode.name;
                if (errorCode != ErrorCode.SUCCESS) {
                    DMLog.error("DevMgr", "setDeviceProperty failed, errorCode:" + errMsg);
                    throw new DeviceException(errorCode, errMsg);
                }
            }
            DMLog.info("DevMgr", "setDeviceProperty succeed.");
        } catch (RemoteException e) {
            DMLog.error("DevMgr", "setDeviceProperty, error: " + e.getLocalizedMessage());
            throw new DeviceException(ErrorCode.REMOTE_EXCEPTION, "remote exception");
        }
    }
}
