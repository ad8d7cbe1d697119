// Stands in for the device-manager service of com.hihonor.iconnect (action
// com.hihonor.devicemanager.CLOUD_DEVICE_MANAGER_SERVICE): an IDeviceManager over a small in-memory
// table of devices (this phone and its peers). It answers the getSimpleData keys, the devices and
// their properties from the table, stores property sets, and sends the watchers handed in by
// addWatcher the change notifications (a property set, a device going on or offline).
package com.hihonor.iconnect;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import app.devices.watch.DeviceChangeCallback;

import com.hihonor.devicemanager.Device;
import com.hihonor.devicemanager.ErrorCode;
import com.hihonor.devicemanager.OnlineStatus;
import com.hihonor.devicemanager.Property;
import com.hihonor.devicemanager.device.DeviceGetRequest;
import com.hihonor.devicemanager.device.DeviceUnwatchRequest;
import com.hihonor.devicemanager.device.DeviceUpdateRequest;
import com.hihonor.devicemanager.device.DeviceWatchRequest;
import com.hihonor.devicemanager.device.IDeviceManager;
import com.hihonor.devicemanager.device.PropertyGetRequest;
import com.hihonor.devicemanager.notification.DeviceChangeNotification;
import com.hihonor.devicemanager.notification.DeviceChangedInfo;
import com.hihonor.devicemanager.notification.OnlineStatusChangeInfo;
import com.hihonor.devicemanager.notification.ProfileChangeInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class DeviceManagerStandIn extends IDeviceManager.Stub {
    public static final String ACTION = "com.hihonor.devicemanager.CLOUD_DEVICE_MANAGER_SERVICE";
    public static final String PACKAGE = "com.hihonor.iconnect";
    public static final int SERVICE_VERSION = 2;

    /** One row of the table. */
    public static final class Entry {
        public final String id;
        public final String udid;
        public final String cloudId;
        public final String name;
        public final String prodId;
        public final int profileType;
        /** Product info by type: 0 name, 1 version, 2 os. */
        public final String[] productInfo;
        public boolean online = true;
        /** Service id to property id to value. */
        public final Map<String, Map<String, Object>> services = new LinkedHashMap<>();

        public Entry(String id, String udid, String cloudId, String name, String prodId, int profileType,
                String... productInfo) {
            this.id = id;
            this.udid = udid;
            this.cloudId = cloudId;
            this.name = name;
            this.prodId = prodId;
            this.profileType = profileType;
            this.productInfo = productInfo;
        }

        public Entry property(String serviceId, String propertyId, Object value) {
            services.computeIfAbsent(serviceId, k -> new LinkedHashMap<>()).put(propertyId, value);
            return this;
        }

        Device toDevice() {
            Device device = new Device();
            device.deviceId = id;
            device.secondaryId = cloudId;
            device.deviceKey = prodId;
            device.deviceName = name;
            device.deviceModel = productInfo[0];
            device.onlineStatus = online ? OnlineStatus.Online : OnlineStatus.Offline;
            return device;
        }
    }

    public final Entry local;
    private final Map<String, Entry> devices = new LinkedHashMap<>();
    private final Map<String, IBinder> watchers = new ConcurrentHashMap<>();

    public DeviceManagerStandIn(Entry local, Entry... peers) {
        this.local = local;
        devices.put(local.id, local);
        for (Entry peer : peers) {
            devices.put(peer.id, peer);
        }
    }

    public synchronized Entry entry(String id) {
        return devices.get(id);
    }

    public int watcherCount() {
        return watchers.size();
    }

    private synchronized Entry findBy(String nodeId, String cloudId) {
        for (Entry entry : devices.values()) {
            if (entry.id.equals(nodeId) || entry.cloudId.equals(cloudId)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public void getSimpleData(Bundle args) {
        if (args.containsKey("checkServiceUsableKey")) {
            args.putBoolean("checkServiceUsableKey", true);
        }
        Bundle version = args.getBundle("serviceVersionKey");
        if (version != null) {
            version.putInt("serviceVersionValue", SERVICE_VERSION);
        }
        Bundle productInfo = args.getBundle("getDeviceProductInfoKey");
        if (productInfo != null) {
            Entry entry = entry(productInfo.getString("nodeId"));
            int type = productInfo.getInt("versionInfoKey");
            if (entry != null && type >= 0 && type < entry.productInfo.length) {
                args.putString("getDeviceProductInfoValue", entry.productInfo[type]);
            }
        }
        Bundle udid = args.getBundle("getUdid");
        if (udid != null) {
            Entry entry = findBy(udid.getString("nodeId"), udid.getString("cloudIdDataKey"));
            udid.putString("udid", entry == null ? "" : entry.udid);
        }
        if (args.containsKey("getEncodeTypeValue")) {
            String prodId = args.getString("getEncodeTypeValue");
            int result = -1;
            synchronized (this) {
                for (Entry entry : devices.values()) {
                    if (entry.prodId.equals(prodId)) {
                        result = entry.profileType;
                    }
                }
            }
            args.putInt("getEncodeTypeValueResult", result);
        }
    }

    @Override
    public Device getDevice() {
        synchronized (this) {
            return local.toDevice();
        }
    }

    @Override
    public synchronized List<Device> getDevices(DeviceGetRequest request) {
        String wanted = request.filter == null ? null : request.filter.deviceId;
        List<Device> result = new ArrayList<>();
        for (Entry entry : devices.values()) {
            if (entry != local && (wanted == null || wanted.equals(entry.id))) {
                result.add(entry.toDevice());
            }
        }
        return result;
    }

    @Override
    public synchronized void getProperty(PropertyGetRequest request) {
        Entry entry = devices.get(request.deviceId);
        if (entry == null) {
            request.errorCode = ErrorCode.NO_DEVICE_EXCEPTION;
            return;
        }
        for (Map.Entry<String, List<String>> wanted : request.values.entrySet()) {
            Map<String, Object> service = entry.services.get(wanted.getKey());
            List<Property> found = new ArrayList<>();
            for (String propertyId : wanted.getValue()) {
                if (service != null && service.containsKey(propertyId)) {
                    found.add(new Property(service.get(propertyId), propertyId));
                }
            }
            if (!found.isEmpty()) {
                request.properties.put(wanted.getKey(), found);
            }
        }
        request.errorCode = ErrorCode.SUCCESS;
    }

    @Override
    public void setProperty(DeviceUpdateRequest request) throws RemoteException {
        Entry entry;
        ArrayList<DeviceChangedInfo> changes = new ArrayList<>();
        synchronized (this) {
            entry = devices.get(request.deviceId);
            if (entry == null) {
                request.errorCode = ErrorCode.NO_DEVICE_EXCEPTION;
                return;
            }
            for (Map.Entry<String, List<Property>> service : request.properties.entrySet()) {
                for (Property property : service.getValue()) {
                    entry.property(service.getKey(), property.propertyId, property.propertyValue);
                    changes.add(unparcel(DeviceChangedInfo.CREATOR, p -> {
                        p.writeString(service.getKey());
                        p.writeString(property.propertyId);
                        p.writeParcelable(property, 0);
                    }));
                }
            }
            request.errorCode = ErrorCode.SUCCESS;
        }
        ProfileChangeInfo info = unparcel(ProfileChangeInfo.CREATOR, p -> p.writeList(changes));
        notifyWatchers(entry, DeviceChangeNotification.DeviceChangeType.DeviceProfileChange, info);
    }

    /** A peer comes online or goes offline; every watcher is told. */
    public void setOnline(String id, boolean online) throws RemoteException {
        Entry entry = entry(id);
        synchronized (this) {
            entry.online = online;
        }
        OnlineStatusChangeInfo info = unparcel(OnlineStatusChangeInfo.CREATOR, p -> {
            p.writeParcelable(online ? OnlineStatusChangeInfo.OnlineStatusChangeType.ONLINE
                    : OnlineStatusChangeInfo.OnlineStatusChangeType.OFFLINE, 0);
            p.writeParcelable(OnlineStatusChangeInfo.NotificationMatchType.MATCH_ALL, 0);
            p.writeTypedList(new ArrayList<Parcelable>());
        });
        notifyWatchers(entry, DeviceChangeNotification.DeviceChangeType.DeviceOnlineStatusChange, info);
    }

    @Override
    public void addWatcher(DeviceWatchRequest request) {
        watchers.put(request.deviceId, request.callback);
    }

    @Override
    public void unwatch(DeviceUnwatchRequest request) {
        watchers.remove(request.deviceId);
    }

    private void notifyWatchers(Entry entry, DeviceChangeNotification.DeviceChangeType type, Parcelable payload)
            throws RemoteException {
        DeviceChangeNotification notification = new DeviceChangeNotification();
        notification.objectId = entry.id;
        notification.cid = entry.cloudId;
        notification.changeType = type;
        notification.payload = payload;
        for (IBinder callback : watchers.values()) {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DeviceChangeCallback.DESCRIPTOR);
                data.writeTypedObject(notification, 0);
                // The watchers are binders handed in through addWatcher. For an in-process Binder,
                // Android's Binder.transact runs onTransact on the calling thread before it
                // returns. So each watcher has handled the notification by the time setProperty or
                // setOnline returns, even with FLAG_ONEWAY. Across processes, a oneway call would
                // return at once and the watcher would run later on its own binder thread.
                callback.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
    }

    // Builds a notification part the way the receiving side does: from its parcel form.
    private static <T> T unparcel(Parcelable.Creator<T> creator, Consumer<Parcel> writer) {
        Parcel parcel = Parcel.obtain();
        try {
            writer.accept(parcel);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
