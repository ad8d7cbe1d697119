/*
 * Fetches device properties from the remote service and hands them back through a shared
 * AtomicReference, because a ThrowingRunnable cannot return a value. The request goes to
 * getProperty, and its errorCode and properties are read afterwards, so the service answers by
 * filling in the same request object.
 */
package com.hihonor.devicemanager;

import android.os.RemoteException;

import com.hihonor.devicemanager.device.PropertyGetRequest;

import galvodor.DMLog;
import com.hihonor.devicemanager.device.IDeviceManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * DeviceManagerClient相关任务类
 */
public final class GetDevicePropertyTask implements DeviceManagerClient.ThrowingRunnable {
    public final DeviceManagerClient manager;
    public final PropertyGetRequest request;
    public final AtomicReference<Map<String, Object>> result;

    public GetDevicePropertyTask(DeviceManagerClient manager, PropertyGetRequest request,
            AtomicReference<Map<String, Object>> result) {
        this.manager = manager;
        this.request = request;
        this.result = result;
    }

    @Override
    public final void run() throws RemoteException, DeviceException {
        IDeviceManager service = manager.service;
        // The connection check comes before argument validation, so a null request on a
        // disconnected client reports SERVICE_NOT_CONNECT.
        if (service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        PropertyGetRequest propertyGetRequest = request;
        if (propertyGetRequest == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "request is null");
        }
        service.getProperty(propertyGetRequest);
        ErrorCode errorCode = propertyGetRequest.errorCode;
        // A null errorCode counts as success, just like SUCCESS. On failure the result is left
        // untouched, so the reference keeps whatever it held before.
        if (errorCode != null && errorCode != ErrorCode.SUCCESS) {
            String errMsg = errorCode.name;
            DMLog.error("DevMgr", "getDeviceProperty errorMsg:" + errMsg);
            throw new DeviceException(errorCode, errMsg);
        } else {
            result.set(propertyGetRequest.properties);
        }
    }
}
