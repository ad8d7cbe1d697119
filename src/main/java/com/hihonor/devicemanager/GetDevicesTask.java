/*
 * Asks the remote service for the devices that match a filter, tagging the request with the
 * calling package and clientId. It then links each non-null returned device to the client, so
 * later device calls can reach the service.
 */
package com.hihonor.devicemanager;

import android.os.RemoteException;

import com.hihonor.devicemanager.device.DeviceGetRequest;

import java.util.Collection;
import java.util.Objects;

import com.hihonor.devicemanager.device.IDeviceManager;

public final class GetDevicesTask implements DeviceManagerClient.ThrowingSupplier<Collection<Device>> {
    public final DeviceManagerClient manager;
    public final DeviceFilter filter;

    public GetDevicesTask(DeviceManagerClient manager, DeviceFilter filter) {
        this.manager = manager;
        this.filter = filter;
    }

    @Override
    public final Collection<Device> get() throws RemoteException, DeviceException {
        IDeviceManager service = manager.service;
        if (service == null) {
            throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
        }
        String packageName = manager.context.getPackageName();
        String clientId = manager.clientId;
        DeviceGetRequest request = new DeviceGetRequest(filter, packageName, clientId);
        Collection<Device> devices = service.getDevices(request);
        if (devices != null) {
            // DeviceConsumer type 0 sets each device's manager; null entries are skipped but
            // remain in the returned collection.
            devices.stream().filter(Objects::nonNull).forEach(new DeviceConsumer(0, manager));
        }
        // If the service returned null, the caller gets null, not an empty collection.
        return devices;
    }
}
