/*
 * Represents a remote device and runs its property operations through the attached
 * DeviceManagerClient. Each property read, update and listener call first calls
 * isStandardProfileDevice, which resolves the command encode type on first use and caches it in
 * encodeType; these calls are refused when the type is 3. Reads run a read-locked task that hands
 * its result back in an AtomicReference, and writes send a DeviceUpdateRequest carrying the
 * caller's package name. Listener calls walk, or for registration build, a device/service/property
 * watcher tree owned by the client. encodeType and manager are not carried across a Parcel.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hihonor.devicemanager.device.DeviceUpdateRequest;
import com.hihonor.devicemanager.device.PropertyGetRequest;

import galvodor.DMLog;
import galvodor.MainThreadChecker;
import devicemanager.listener.PropertyListener;
import dcc.sync.FileSyncUtil;
import app.devices.watch.DeviceWatcher;
import app.devices.watch.ServiceWatcher;
import app.devices.watch.DeviceWatcher2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

public class Device implements Parcelable {
    /**
     * Primary id, used for property reads and writes, as the first key of the watcher tree, and as
     * the first source for getDeviceName. If it is empty, reads and updates throw INVALID_ARGUMENT
     * and getDeviceName goes straight to secondaryId.
     */
    public String deviceId = "";

    /**
     * Fallback id: getDeviceName queries by it only when the deviceId lookup yields an empty name.
     */
    public String secondaryId = "";

    public String deviceKey = "";

    /**
     * 设备的名称
     */
    public String deviceName = "";

    public String deviceModel = "";

    /**
     * 设备的类型
     */
    public int deviceType = 0;

    /**
     * Elements are written with writeList and read back with this class's loader.
     */
    public ArrayList deviceList = new ArrayList<>();

    /**
     * 设备的在线状态
     */
    public OnlineStatus onlineStatus = OnlineStatus.Offline;

    public String address = "";

    public SecurityLevel securityLevel = SecurityLevel.SL3;

    /**
     * Stays null until a Parcel supplies it or isStandardProfileDevice resolves profile type 1 or
     * 2.
     */
    public DeviceProductType productType;

    /**
     * 命令编码类型，4 表示尚未确定
     */
    public int encodeType = 4;

    /**
     * Client that runs every query and update task for this device.
     */
    public DeviceManagerClient manager;

    public Device() {
    }

    /**
     * Field order here must mirror writeToParcel exactly. encodeType is not read, so a rebuilt
     * Device starts unresolved at 4, and manager stays null until it is assigned.
     */
    public Device(Parcel parcel) {
        deviceId = parcel.readString();
        secondaryId = parcel.readString();
        deviceType = parcel.readInt();
        deviceKey = parcel.readString();
        deviceModel = parcel.readString();
        productType = parcel.readParcelable(getClass().getClassLoader());
        deviceList = parcel.readArrayList(getClass().getClassLoader());
        onlineStatus = parcel.readParcelable(getClass().getClassLoader());
        address = parcel.readString();
        securityLevel = parcel.readParcelable(getClass().getClassLoader());
        deviceName = parcel.readString();
    }

    public static final Creator<Device> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel source) {
            return new Device(source);
        }

        public final Object[] newArray(int size) {
            return new Device[size];
        }
    };

    public final int describeContents() {
        return 0;
    }

    /**
     * The product id: the device key, which the encode-type query takes as prodId.
     */
    public final String getProdId() {
        return deviceKey;
    }

    /**
     * While encodeType is 4, runs a read-locked DeviceInfoTask with deviceKey and 1 and maps the
     * result: -1 keeps 4, so the next call queries again; 0 gives 1; 1 gives 2 and
     * SelfProducedBleDevice; 2 gives 3 and TripartiteBleDevice; any other result leaves 4. On
     * DeviceException the error is logged and encodeType stays 4. Once the type is 1, 2 or 3, no
     * further query runs. Only encode type 3 returns false, so an unresolved device counts as
     * standard.
     */
    public final boolean isStandardProfileDevice() {
        if(encodeType == 4) {
            try {
                int profileType = (Integer) manager.callWithReadLock(new DeviceInfoTask(manager, deviceKey, 1));
                if(profileType == -1) {
                    encodeType = 4;
                } else if(profileType == 0) {
                    encodeType = 1;
                } else if(profileType == 1) {
                    encodeType = 2;
                    productType = DeviceProductType.SelfProducedBleDevice;
                } else if(profileType == 2) {
                    encodeType = 3;
                    productType = DeviceProductType.TripartiteBleDevice;
                }
            } catch(DeviceException deviceException) {
                DMLog.error("Device", "isStandardProfileDev: catch exception: " + deviceException.getMessage());
            }
        }
        DMLog.info("Device", "cmdEncodeType: " + ProtocolNames.profileTypeName(encodeType) + ", prodType: " + productType);
        // Example: profileType 2 sets encodeType 3, so this returns false and the property calls
        // throw UNSUPPORT_ERROR.
        return encodeType != 3;
    }

    /**
     * Returns the first Property the client reports for serviceId, or null if none came back. The
     * request maps serviceId to a one-element list holding propertyId and carries the caller's
     * package name. The task runs under the client's read lock and leaves its result in an
     * AtomicReference.
     */
    public final Property getProperty(String serviceId, String propertyId) throws DeviceException {
        if(!isStandardProfileDevice()) {
            throw new DeviceException(ErrorCode.UNSUPPORT_ERROR, "device is not standard profile device");
        }
        // Worked: serviceId "svc01" passes, "svc-01" fails the pattern, and a 65-character id
        // fails the length check. The pattern alone would admit "", so the isEmpty checks are what
        // reject empty ids.
        String deviceId = this.deviceId;
        // 服务标识与属性标识须为不超过64位的字母数字串
        if(TextUtils.isEmpty(deviceId)
                || TextUtils.isEmpty(serviceId) || serviceId.length() > 64
                || !Pattern.matches("[A-Za-z0-9]*", serviceId)
                || TextUtils.isEmpty(propertyId) || propertyId.length() > 64
                || !Pattern.matches("[A-Za-z0-9]*", propertyId)) {
            DMLog.error("Device", "getProperty, invalid argument.");
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        DeviceManagerClient session = manager;
        List<String> propertyIds = Collections.singletonList(propertyId);
        HashMap<String, List<String>> map = new HashMap<>();
        map.put(serviceId, propertyIds);
        PropertyGetRequest request = new PropertyGetRequest(deviceId);
        request.values = map;
        request.packageName = session.context.getPackageName();
        // Main-thread calls are rejected only when the client's mainThreadBlocked flag is set. The
        // check runs after the request is built and before any task starts.
        if(MainThreadChecker.isMainThread() && session.mainThreadBlocked.get()) {
            throw new DeviceException(ErrorCode.NOT_ALLOW_IN_MAIN_THREAD_ERROR, "NOT_ALLOW_IN_MAIN_THREAD_ERROR");
        }
        // Seeded with an empty map, so if the task stores nothing, the lookup below yields null
        // and the method returns null instead of throwing.
        AtomicReference reference = new AtomicReference<>(Collections.emptyMap());
        session.runWithReadLock(new GetDevicePropertyTask(session, request, reference));
        // Only the first element is returned, even if the service reports several.
        List properties = (List) ((Map) reference.get()).get(serviceId);
        return properties != null && !properties.isEmpty() ? (Property) properties.get(0) : null;
    }

    /**
     * Looks the name up by deviceId first. If deviceId is empty, or that lookup gives null or "",
     * it queries by secondaryId through a DeviceInfoTask with 0. If both ids are empty, the result
     * is "". No encode-type check is made here, unlike the property calls.
     */
    public final String getDeviceName() throws DeviceException {
        String deviceId = this.deviceId;
        String devName;
        if(!TextUtils.isEmpty(deviceId)) {
            if(TextUtils.isEmpty(deviceId)) {
                throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
            }
            devName = (String) manager.callWithReadLock(new SetDevicePropertyTask(manager, deviceId));
        } else {
            devName = "";
        }
        if(TextUtils.isEmpty(devName)) {
            String secondaryId = this.secondaryId;
            if(!TextUtils.isEmpty(secondaryId)) {
                if(TextUtils.isEmpty(secondaryId)) {
                    throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
                }
                devName = (String) manager.callWithReadLock(new DeviceInfoTask(manager, secondaryId, 0));
            }
        }
        return devName;
    }

    /**
     * Sends one DeviceUpdateRequest that maps serviceId to the whole properties list. properties
     * must be non-null and non-empty, and serviceId must be non-empty.
     */
    public final void updateProperties(String serviceId, List<Property> properties) throws DeviceException {
        if(!isStandardProfileDevice()) {
            throw new DeviceException(ErrorCode.UNSUPPORT_ERROR, "device is not standard profile device");
        }
        if(TextUtils.isEmpty(serviceId) || properties.isEmpty()) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        String deviceId = this.deviceId;
        if(TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(serviceId) || properties.isEmpty()) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        // The package name taken from manager.context identifies the caller inside the request.
        String packageName = manager.context.getPackageName();
        HashMap map = new HashMap<>();
        map.put(serviceId, properties);
        manager.setDeviceProperty(new DeviceUpdateRequest(deviceId, map, packageName));
    }

    /**
     * Single-property form of updateProperties: key is used as the service id and value is wrapped
     * in a one-element list. Example: update("light", p) sends {"light": [p]} for this deviceId.
     */
    public final void update(String key, Property value) throws DeviceException {
        if(!isStandardProfileDevice()) {
            throw new DeviceException(ErrorCode.UNSUPPORT_ERROR, "device is not standard profile device");
        }
        if(TextUtils.isEmpty(key) || value == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        String deviceId = this.deviceId;
        if(TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(key)) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        String packageName = manager.context.getPackageName();
        HashMap map = new HashMap<>();
        map.put(key, Collections.singletonList(value));
        manager.setDeviceProperty(new DeviceUpdateRequest(deviceId, map, packageName));
    }

    /**
     * 注册设备属性变更监听
     *
     * @param svcId        服务标识
     * @param propId       属性标识
     * @param propListener 属性变化监听器
     * @throws DeviceException SDK存在异常时候抛出
     */
    public final void registerDevPropObserver(String svcId, String propId, PropertyListener propListener)
            throws DeviceException {
        if(!isStandardProfileDevice()) {
            throw new DeviceException(ErrorCode.UNSUPPORT_ERROR, "device is not standard profile device");
        }
        if(TextUtils.isEmpty(svcId) || TextUtils.isEmpty(propId)) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        String deviceId = this.deviceId;
        if(!FileSyncUtil.isValidId(deviceId) || TextUtils.isEmpty(svcId) || TextUtils.isEmpty(propId)) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        // The watcher tree maps deviceId to a DeviceWatcher, then svcId to a ServiceWatcher, then
        // propId to a set of listeners. Each missing level is created on demand here, so no
        // earlier registration is needed.
        DeviceWatcher2 watcher = manager.watcherManager;
        if(!FileSyncUtil.isValidId(deviceId) || TextUtils.isEmpty(svcId) || TextUtils.isEmpty(propId)) {
            ErrorCode code = ErrorCode.SUCCESS;
            throw new DeviceException();
        }
        HashMap deviceWatchers = watcher.detailWatchers;
        // A new device watcher shares the executor of the client's watcher manager.
        if(!deviceWatchers.containsKey(deviceId)) {
            ExecutorService executor = watcher.executorService;
            deviceWatchers.put(deviceId, new DeviceWatcher(deviceId, executor));
        }
        DeviceWatcher deviceWatcher = (DeviceWatcher) deviceWatchers.get(deviceId);
        if(deviceWatcher == null) {
            DMLog.error("Watcher", "registerDevPropObs: can not find the target watcher, nid: "
                    + FileSyncUtil.maskShort(deviceId));
            return;
        }
        if(TextUtils.isEmpty(svcId) || TextUtils.isEmpty(propId)) {
            ErrorCode code = ErrorCode.SUCCESS;
            throw new DeviceException();
        }
        HashMap serviceWatchers = deviceWatcher.serviceWatchers;
        if(!serviceWatchers.containsKey(svcId)) {
            String nodeId = deviceWatcher.nodeId;
            ExecutorService executor = deviceWatcher.executor;
            // The new service watcher inherits its node id and executor from the device watcher.
            serviceWatchers.put(svcId, new ServiceWatcher(nodeId, svcId, executor));
        }
        ServiceWatcher serviceWatcher = (ServiceWatcher) serviceWatchers.get(svcId);
        if(serviceWatcher == null) {
            DMLog.error("DetailWatcher",
                    "registerDevPropObs: can not find the target service watcher, svcId:" + svcId);
            return;
        }
        if(TextUtils.isEmpty(propId)) {
            ErrorCode code = ErrorCode.SUCCESS;
            throw new DeviceException();
        }
        HashMap propertyObservers = serviceWatcher.propertyObservers;
        if(!propertyObservers.containsKey(propId)) {
            // Each property gets a synchronized set, so adding the same listener twice keeps one
            // entry and adds to one set are serialized.
            propertyObservers.put(propId, Collections.synchronizedSet(new HashSet<>()));
        }
        Set observers = (Set) propertyObservers.get(propId);
        if(observers == null) {
            DMLog.error("SvcWatcher",
                    "registerDevPropObs: can not find target registerDevPropObs set, propId: " + propId);
        } else {
            observers.add(propListener);
            DMLog.info("SvcWatcher",
                    "registerDevPropObs: register an registerDevPropObs, nid: "
                            + FileSyncUtil.maskShort(serviceWatcher.nodeId) + ", svcId: "
                            + serviceWatcher.serviceId + ", propId: " + propId + ", total count: "
                            + observers.size() + ", observer:" + System.identityHashCode(propListener));
        }
    }

    /**
     * 取消注册设备属性变更监听
     *
     * @param svcId        服务标识
     * @param propId       属性标识
     * @param propListener 属性变化监听器
     * @throws DeviceException SDK存在异常时候抛出
     */
    public final void unregisterDevPropObserver(String svcId, String propId, PropertyListener propListener)
            throws DeviceException {
        if(!isStandardProfileDevice()) {
            throw new DeviceException(ErrorCode.UNSUPPORT_ERROR, "device is not standard profile device");
        }
        if(TextUtils.isEmpty(svcId) || TextUtils.isEmpty(propId)) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        String deviceId = this.deviceId;
        if(!FileSyncUtil.isValidId(deviceId) || TextUtils.isEmpty(svcId) || TextUtils.isEmpty(propId)) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        DeviceWatcher2 watcher = manager.watcherManager;
        if(!FileSyncUtil.isValidId(deviceId) || TextUtils.isEmpty(svcId) || TextUtils.isEmpty(propId)) {
            ErrorCode code = ErrorCode.SUCCESS;
            throw new DeviceException();
        }
        // Unlike registration, nothing is created here: a missing device or service watcher is
        // logged and the method returns without an error.
        DeviceWatcher deviceWatcher = (DeviceWatcher) watcher.detailWatchers.get(deviceId);
        if(deviceWatcher == null) {
            DMLog.error("Watcher", "unregisterDevPropObs: can not find the target watcher, nid: "
                    + FileSyncUtil.maskShort(deviceId));
            return;
        }
        if(TextUtils.isEmpty(svcId) || TextUtils.isEmpty(propId)) {
            ErrorCode code = ErrorCode.SUCCESS;
            throw new DeviceException();
        }
        ServiceWatcher serviceWatcher = (ServiceWatcher) deviceWatcher.serviceWatchers.get(svcId);
        if(serviceWatcher == null) {
            DMLog.error("DetailWatcher",
                    "unregisterDevPropObs: can not find the target service watcher, svcId: " + svcId);
            return;
        }
        if(TextUtils.isEmpty(propId)) {
            ErrorCode code = ErrorCode.SUCCESS;
            throw new DeviceException();
        }
        Set observers = (Set) serviceWatcher.propertyObservers.get(propId);
        // An empty or absent set only logs a warning. Removing a listener that was never added
        // leaves the set unchanged but still logs. Emptied sets and watchers stay in their maps.
        if(observers != null && !observers.isEmpty()) {
            observers.remove(propListener);
            DMLog.info("SvcWatcher",
                    "unregisterDevPropObs: unregister an DevPropObs, nid: "
                            + FileSyncUtil.maskShort(serviceWatcher.nodeId) + ", svcId: "
                            + serviceWatcher.serviceId + ",propId: " + propId + ", total count: "
                            + observers.size() + ", observer:" + System.identityHashCode(propListener));
        } else {
            DMLog.warn("SvcWatcher", "unregisterDevPropObs: propObs is null, propId: " + propId);
        }
    }

    /**
     * Writes identity and status fields in the order the Parcel constructor reads them; encodeType
     * and manager are not written.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(secondaryId);
        dest.writeInt(deviceType);
        dest.writeString(deviceKey);
        dest.writeString(deviceModel);
        dest.writeParcelable(productType, 0);
        dest.writeList(deviceList);
        dest.writeParcelable(onlineStatus, 0);
        dest.writeString(address);
        dest.writeParcelable(securityLevel, 0);
        dest.writeString(deviceName);
    }
}
