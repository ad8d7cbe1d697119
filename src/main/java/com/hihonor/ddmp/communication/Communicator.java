/*
 * Static bridge between a DeviceManagerClient and native code. init connects the client once and
 * counts its users; the ready callback then registers an observer that passes device online and
 * offline events by nodeId to native methods. Query and setter methods first call
 * checkServiceConnectStatus, which can reconnect and block for up to about 1.5 seconds. The
 * setters do their work on a new thread and wait up to 2 seconds for it. Connection state lives in
 * the static flags and callbacks that init creates, and onDestroy releases the client, the
 * observer map and the executor only when the last user calls it.
 */
package com.hihonor.ddmp.communication;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.ddmp.utils.StringUtils;
import com.hihonor.devicemanager.Device;
import com.hihonor.devicemanager.DeviceException;
import com.hihonor.devicemanager.DeviceFilter;
import com.hihonor.devicemanager.DeviceManagerClient;
import com.hihonor.devicemanager.ErrorCode;
import com.hihonor.devicemanager.GetDevicesTask;
import com.hihonor.devicemanager.OnlineDevicePredicate;
import com.hihonor.devicemanager.Property;
import com.hihonor.devicemanager.StopWatcherTask;

import dcc.sync.FileSyncUtil;
import app.connection.DataServiceConnector;
import app.devices.watch.DeviceWatcher2;
import devicemanager.listener.PropertyListener;
import devicemanager.listener.ServiceListener;
import galvodor.DMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * communicator
 *
 */
public class Communicator {
    private static final String TAG = "Communicator";

    /**
     * Threshold the connect counter must reach before readyCallback registers the device observer.
     * readyCallback resets the counter to 0 when it registers, so later ready events, including
     * those after reconnects from checkServiceConnectStatus (which never raise the counter), do
     * not register the observer again.
     */
    private static final int DEVICE_MANAGER_RETRY_CONNECT_COUNT_MAX = 1;

    /**
     * With the 500 ms delay this allows three connect attempts, about 1.5 seconds of sleeping,
     * before a query gives up.
     */
    private static final int CHECK_DEVICE_MANAGER_READY_RETRY_CONNECT_COUNT = 3;

    /**
     * The three keys are passed to deviceManager.getDeviceProductInfo, which getDeviceProductInfo
     * below calls in the order version, name, os.
     */
    private static final int KEY_PRODUCT_NAME = 0;

    private static final int KEY_PRODUCT_VERSION = 1;

    private static final int KEY_OS_VERSION = 2;

    static {
        // Loads the library that supplies the native methods declared below.
        System.loadLibrary("communication");
    }

    /**
     * Cache for the local udid. It is filled by the first GetLocalUdid call that gets a device and
     * is returned unchanged after that, even while the service is disconnected; onDestroy does not
     * reset it.
     */
    private static String localUdid = "";

    /**
     * Number of init calls not yet matched by onDestroy; only the first init connects, and only
     * the onDestroy that brings this to zero tears down.
     */
    private static final AtomicInteger COMMUNICATOR_USER_COUNT = new AtomicInteger(0);

    /**
     * Set by readyCallback and cleared by onDestroy; lostCallback leaves it unchanged.
     */
    public static final AtomicBoolean SERVICE_READY_FLAG = new AtomicBoolean(false);

    /**
     * Listeners keyed by the plain concatenation nodeId + serviceId + propertyId (e.g. "n1" + "s"
     * + "p" gives "n1sp"), so unregistering can find the exact listener it registered.
     */
    private static final Map<String, PropertyListener> PROPERTY_OBSERVER_MAP = new ConcurrentHashMap<>();

    private static final long CHECK_DEVICE_MANAGER_READY_STATUS_DELAY = 500;

    /**
     * Single thread, so property changes reach native code one at a time and in arrival order, off
     * the listener's thread; created by the first init and shut down by the last onDestroy.
     */
    private static ExecutorService executorService;

    public static DeviceManagerClient deviceManager;

    public static DeviceManagerClient.ConnectedListener connectCallback;

    public static DeviceManagerClient.BindCallback readyCallback;

    public static ServiceListener deviceObserver;

    /**
     * Raised once per init connect and reset by readyCallback; see
     * DEVICE_MANAGER_RETRY_CONNECT_COUNT_MAX.
     */
    public static AtomicInteger sDeviceManagerRetryConnectCount = new AtomicInteger(0);

    /**
     * Mirrors the client connection: set in onConnected, cleared in onDisconnect and onDestroy;
     * every query checks it through checkServiceConnectStatus.
     */
    public static final AtomicBoolean SERVICE_CONNECT_FLAG = new AtomicBoolean(false);

    /**
     * Milliseconds a setter waits for its worker thread before returning.
     */
    private static final long SET_PROPERTY_TIMEOUT = 2000;

    private static native void nativeOnDeviceOnline(String udid);

    private static native void nativeOnDeviceOffline(String udid);

    /**
     * Called from the single-thread executorService by property listeners, never on the listener's
     * own thread.
     */
    public static native void nativeOnPropertyChanged(String udid, String serviceId,
        String propertyId, String value);

    private static native int nativeUnbindRemoteService(String nodeId, String serviceName);

    /**
     * unBindRemoveService
     *
     * @param nodeId nodeId
     * @param serviceName serviceName
     * @return native result code
     */
    public static int unBindRemoveService(String nodeId, String serviceName) {
        // Passes the native result code straight through.
        return nativeUnbindRemoteService(nodeId, serviceName);
    }

    /**
     * Obtain the existing error code in NoServiceReady: Callback when the device
     * manager is not switched on
     *
     * @return int Error code
     */
    public static int getErrCodeNoServiceReady() {
        return 373006001;
    }

    /**
     * init
     *
     * @param context Context
     * @param connectedCallback connectedCallback
     */
    public static void init(Context context, ConnectCallback connectedCallback) {
        Log.d(TAG, "init");
        // Later callers only raise the count and get onConnected at once, whether or not the
        // service is connected yet. The first caller gets it once the service has connected.
        if (COMMUNICATOR_USER_COUNT.get() > 0) {
            Log.d(TAG, "init: already inited");
            COMMUNICATOR_USER_COUNT.incrementAndGet();
            if (connectedCallback != null) {
                connectedCallback.onConnected();
            }
            return;
        }
        // Ignores lifecycle events and passes only add and remove events to native code, keyed by
        // nodeId; an event with an empty nodeId is logged and dropped.
        deviceObserver = new ServiceListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onAdded(String deviceId, String udid) {
                // Ids are logged only in the form StringUtils.getPriPrint gives them.
                Log.d(TAG, "device online, nodeId is " + StringUtils.getPriPrint(deviceId)
                    + ", cloudId is " + StringUtils.getPriPrint(udid));
                if (TextUtils.isEmpty(deviceId)) {
                    Log.e(TAG, "nodeId is null");
                    return;
                }
                nativeOnDeviceOnline(deviceId);
            }

            @Override
            public void onRemoved(String deviceId, String udid) {
                Log.d(TAG, "device offline, nodeId is " + StringUtils.getPriPrint(deviceId)
                    + ", cloudId is " + StringUtils.getPriPrint(udid));
                if (TextUtils.isEmpty(deviceId)) {
                    Log.e(TAG, "nodeId is null");
                    return;
                }
                nativeOnDeviceOffline(deviceId);
            }
        };
        // Marks the service ready; it registers the observer only when the init connect has raised
        // the counter to the threshold.
        readyCallback = new DeviceManagerClient.BindCallback() {
            @Override
            public void readyCallback() {
                Log.d(TAG, "service is ready");
                SERVICE_READY_FLAG.set(true);
                if (sDeviceManagerRetryConnectCount.get() >= DEVICE_MANAGER_RETRY_CONNECT_COUNT_MAX) {
                    Log.i(TAG, "register devices");
                    if (deviceManager == null) {
                        return;
                    }
                    try {
                        // Resets the counter before registering, so a second ready event does not
                        // register the same observer again.
                        sDeviceManagerRetryConnectCount.compareAndSet(DEVICE_MANAGER_RETRY_CONNECT_COUNT_MAX, 0);
                        deviceManager.registerObserver(deviceObserver);
                    } catch (DeviceException e) {
                        Log.e(TAG, "registerObserver e: " + e.getMessage());
                    }
                }
            }

            @Override
            public void lostCallback() {
            }
        };

        // Keeps the first caller's connectedCallback; every later onConnected, including one after
        // a reconnect made by checkServiceConnectStatus, calls it again.
        connectCallback = new DeviceManagerClient.ConnectedListener() {
            @Override
            public void onConnected() {
                Log.i(TAG, "onConnected");
                SERVICE_CONNECT_FLAG.set(true);
                if (connectedCallback != null) {
                    connectedCallback.onConnected();
                }
            }

            @Override
            public void onDisconnect() {
                Log.i(TAG, "onDisconnect");
                SERVICE_CONNECT_FLAG.set(false);
            }
        };

        deviceManager = new DeviceManagerClient(context);
        // Counts this connect, so readyCallback registers the device observer.
        sDeviceManagerRetryConnectCount.incrementAndGet();
        // The counter is raised just before this connect, so readyCallback sees the threshold when
        // the service reports ready.
        deviceManager.connect(connectCallback, readyCallback);
        // The user count is raised only after connect has been started.
        COMMUNICATOR_USER_COUNT.incrementAndGet();
        // The executor is created after connect is started.
        executorService = Executors.newSingleThreadExecutor();
        Log.i(TAG, "init end");
    }

    /**
     * onDestroy resource release interface
     */
    public static void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Teardown runs only when this call takes the user count to zero; earlier calls just lower
        // it.
        if (COMMUNICATOR_USER_COUNT.decrementAndGet() == 0) {
            try {
                deviceManager.unregisterObserver(deviceObserver);
            } catch (DeviceException e) {
                // A failed unregister is rethrown as RuntimeException, which skips all later
                // teardown steps.
                throw new RuntimeException(e);
            }
            // disconnect the device manager client and release its remote service connection
            DeviceManagerClient client = deviceManager;
            DMLog.info("DevMgr", "begin to disconnect device manager.");
            try {
                // Clears the watcher listener under its state lock so no further watcher events
                // are delivered, then stops the watcher under the client's read lock.
                DeviceWatcher2 watcher = client.watcherManager;
                synchronized (watcher.stateLock) {
                    watcher.listener = null;
                }
                client.runWithReadLock(new StopWatcherTask(client));
            } catch (DeviceException e) {
                DMLog.error("DevMgr", "disconnect:catch a device exception:" + e.getMessage());
            }
            DataServiceConnector connector = client.serviceConnection;
            try {
                // unbindService throws IllegalArgumentException when the connection is not bound,
                // which is caught so teardown goes on.
                connector.context.unbindService(connector.connection);
            } catch (IllegalArgumentException e) {
                DMLog.info("RmtSvcConn", "unbind service catch an exception");
            }
            // The binder is cleared under the connector's lock; release drops the service.
            synchronized (connector.lock) {
                connector.binder = null;
            }
            ExecutorService clientExecutor = client.executor;
            if (clientExecutor != null && !clientExecutor.isShutdown()) {
                // release runs on the client's own executor while it is still live, otherwise on a
                // new thread.
                client.executor.execute(() -> client.release());
            } else {
                new Thread(() -> client.release()).start();
            }
            if (client.executor == null) {
                DMLog.warn("DevMgr", "executorService is null, return.");
            } else {
                // shutdown lets tasks already submitted finish, so the release queued above still
                // runs.
                client.executor.shutdown();
            }
            // Clears the shared state so a later init starts from disconnected, not-ready flags
            // and an empty observer map.
            PROPERTY_OBSERVER_MAP.clear();
            SERVICE_CONNECT_FLAG.set(false);
            SERVICE_READY_FLAG.set(false);
            if (executorService != null) {
                executorService.shutdown();
            }
        }
    }

    /**
     * Get the device id of the local device
     *
     * @return String Device id of the local device
     */
    public static String GetLocalNodeId() {
        // May block up to about 1.5 seconds while reconnecting; returns "" when not connected,
        // when there is no local device, or when getDevice throws.
        if (!checkServiceConnectStatus()) {
            Log.w(TAG, "GetLocalNodeId: device manager service is not ready");
            return "";
        }
        String nodeId = "";
        try {
            Device localDevice = deviceManager.getDevice();
            nodeId = localDevice != null ? localDevice.deviceId : "";
        } catch (DeviceException e) {
            Log.e(TAG, "GetLocalNodeId: failed, errCode: " + e.errorCode);
        }
        return nodeId;
    }

    /**
     * Get the udid of the local device
     *
     * @return String udid of the local device
     */
    public static String GetLocalUdid() {
        // When disconnected, returns the cached value, which is "" before any successful call.
        if (!checkServiceConnectStatus()) {
            Log.w(TAG, "GetLocalUdid: device manager service is not ready");
            return localUdid;
        }
        if (localUdid.isEmpty()) {
            try {
                Device localDevice = deviceManager.getDevice();
                // The device name is what is cached and returned as the udid.
                localUdid = localDevice != null ? localDevice.getDeviceName() : "";
            } catch (DeviceException e) {
                Log.e(TAG, "GetLocalUdid: failed, e: " + e.errorCode);
            }
        }
        Log.i(TAG, "GetLocalUdid: localUdid is " + StringUtils.getPriPrint(localUdid));
        return localUdid;
    }

    /**
     * Get the list of online device ids
     *
     * @return The device id list of online devices
     */
    public static List<String> GetOnlineDevices() {
        List<String> nodeList = new ArrayList<>();
        if (!checkServiceConnectStatus()) {
            Log.w(TAG, "GetOnlineDevices: device manager service is not ready");
            return nodeList;
        }
        try {
            // A null filter requests every device under the client's read lock; only those that
            // pass OnlineDevicePredicate are kept, and their deviceIds are collected.
            List<Device> localOnlineDevices =
                (List<Device>) deviceManager.callWithReadLock(new GetDevicesTask(deviceManager, null));
            List<Device> onlineDevices = localOnlineDevices != null
                ? localOnlineDevices.stream().filter(new OnlineDevicePredicate()).collect(Collectors.toList())
                : Collections.emptyList();
            onlineDevices.forEach(onlineDevice -> {
                addNodeId(nodeList, onlineDevice);
            });
        } catch (DeviceException e) {
            // On a DeviceException the list is returned as it stands, empty if the failure came
            // before any id was added.
            Log.e(TAG, "GetOnlineDevices: failed, errCode: " + e.errorCode);
        }
        Log.i(TAG, "GetOnlineDevices: num: " + nodeList.size());
        return nodeList;
    }

    /**
     * Get the udid corresponding to the device id
     *
     * @param nodeId device id
     * @return String Udid corresponding to the device id
     */
    public static String GetUdidByNodeId(String nodeId) {
        // The empty-id check comes before the connection check, so bad input never triggers
        // reconnect attempts.
        if (TextUtils.isEmpty(nodeId)) {
            Log.w(TAG, "GetUdidByNodeId: nodeId is invalid");
            return "";
        }
        if (!checkServiceConnectStatus()) {
            Log.w(TAG, "GetUdidByNodeId: device manager service is not ready");
            return "";
        }
        Log.i(TAG, "GetUdidByNodeId: nodeId is " + StringUtils.getPriPrint(nodeId));
        String udid = "";
        try {
            Device device = getDevice(nodeId);
            udid = device != null ? device.getDeviceName() : "";
        } catch (DeviceException e) {
            Log.e(TAG, "GetUdidByNodeId: failed, errCode: " + e.errorCode);
        }
        return udid;
    }

    /**
     * Set the value corresponding to the device id, serviceid, and propertyid
     *
     * @param serviceId service id
     * @param properties Attribute id attribute value
     */
    public static void setLocalDeviceProperties(final String serviceId, final Map<String, String> properties) {
        // The worker counts the latch down in a finally block, but when the service is not
        // connected it returns before that block, so the caller waits the full 2000 ms. Work that
        // outlasts the wait goes on after this method returns, and the caller is not told whether
        // it succeeded.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        Thread runThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runSetLocalDeviceProperties(serviceId, properties, countDownLatch);
            }
        });
        runThread.start();
        try {
            // The boolean result of await is ignored, so a timeout and a completed update look the
            // same to the caller.
            countDownLatch.await(SET_PROPERTY_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "setLocalDeviceProperties timeout");
        }
    }

    /**
     * Set the value corresponding to the serviceid and propertyid
     *
     * @param serviceId service id
     * @param propertyId Attribute id
     * @param value Attribute value
     */
    public static void setLocalDeviceProperty(final String serviceId, final String propertyId, final String value) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // Same flow as setLocalDeviceProperties for one property; the early return on no
        // connection also skips countDown, so the caller waits the full timeout.
        Thread runThread = new Thread(() -> {
            if (!checkServiceConnectStatus()) {
                Log.w(TAG, "setLocalDeviceProperty: device manager service is not ready");
                return;
            }
            Log.i(TAG, "setLocalDeviceProperty: serviceId: " + serviceId + ", propertyId: " + propertyId);
            try {
                Device localDevice = deviceManager.getDevice();
                if (localDevice != null) {
                    // Changes the property's value in place, or builds a new Property, then pushes
                    // it with update.
                    Property setProperty = setPropertyValue(localDevice, serviceId, propertyId, value);
                    localDevice.update(serviceId, setProperty);
                } else {
                    Log.e(TAG, "setLocalDeviceProperty: getLocalDevice failed.");
                }
            } catch (DeviceException e) {
                Log.e(TAG, "setLocalDeviceProperty failed, e: " + e.errorCode);
            } finally {
                countDownLatch.countDown();
            }
        });
        runThread.start();
        try {
            countDownLatch.await(SET_PROPERTY_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "setLocalDeviceProperty timeout");
        }
    }

    /**
     * getPropertyValue
     *
     * @param nodeId device id
     * @param serviceId service id
     * @param propertyId Attribute id
     * @return String Attribute value
     */
    public static String getPropertyValue(String nodeId, String serviceId, String propertyId) {
        // Returns "" for any empty argument, no connection, an unknown device, a missing property,
        // or a DeviceException.
        if (TextUtils.isEmpty(nodeId) || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(propertyId)) {
            Log.e(TAG, "getPropertyValue: invalid args");
            return "";
        }
        if (!checkServiceConnectStatus()) {
            Log.w(TAG, "getPropertyValue: device manager service is not ready");
            return "";
        }
        String value = "";
        try {
            Device device = getDevice(nodeId);
            if (device == null) {
                Log.w(TAG, "getPropertyValue: device is null");
                return value;
            }
            Property property = device.getProperty(serviceId, propertyId);
            // The value is turned into text with toString, e.g. an Integer 12 becomes "12".
            value = property != null ? property.propertyValue.toString() : "";
        } catch (DeviceException e) {
            Log.e(TAG, "getPropertyValue: failed, errCode: " + e.errorCode);
        }
        return value;
    }

    /**
     * Obtain the device Id of the device Id
     *
     * @param nodeId Device ID
     * @return String Device Id
     */
    public static String getDeviceProId(String nodeId) {
        if (TextUtils.isEmpty(nodeId)) {
            Log.w(TAG, "getDeviceProId: invalid args");
            return "";
        }
        if (!checkServiceConnectStatus()) {
            Log.w(TAG, "getDeviceProId: device manager service is not ready");
            return "";
        }
        try {
            // An unknown device maps to "" through Optional instead of a null.
            return Optional.ofNullable(getDevice(nodeId)).map(device -> device.getProdId()).orElse("");
        } catch (DeviceException e) {
            Log.e(TAG, "Exception while obtaining device");
            return "";
        }
    }

    /**
     * getDeviceProductInfo
     *
     * @param nodeId device id
     * @return List<String> List of device information collections
     */
    public static List<String> getDeviceProductInfo(String nodeId) {
        // When connected the list always holds three entries in the order version, name, os, even
        // if some are empty; when not connected it is empty. nodeId is not checked before the
        // lookups.
        List<String> info = new ArrayList<>();
        if (!checkServiceConnectStatus()) {
            Log.w(TAG, "device manager service is not ready");
            return info;
        }
        String version = deviceManager.getDeviceProductInfo(KEY_PRODUCT_VERSION, nodeId);
        String name = deviceManager.getDeviceProductInfo(KEY_PRODUCT_NAME, nodeId);
        String os = deviceManager.getDeviceProductInfo(KEY_OS_VERSION, nodeId);
        // The values are logged only when all three are non-empty.
        if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(os)) {
            Log.d(TAG, "getDeviceProductInfo, version: " + StringUtils.getPriPrint(version) + ", name: "
                + StringUtils.getPriPrint(name) + ", os: " + StringUtils.getPriPrint(os));
        }
        info.add(version);
        info.add(name);
        info.add(os);
        return info;
    }

    /**
     * getServiceReadyStatus
     *
     * @return boolean Indicates whether the service is started
     */
    public static boolean getServiceReadyStatus() {
        return SERVICE_READY_FLAG.get();
    }

    private static void addNodeIdToList(List nodeList, Device onlineDevice) {
        nodeList.add(onlineDevice.deviceId);
    }

    /**
     * Public wrapper over addNodeIdToList, used by GetOnlineDevices to add each device's deviceId.
     */
    public static void addNodeId(List nodeList, Device onlineDevice) {
        addNodeIdToList(nodeList, onlineDevice);
    }

    /**
     * Turns every map entry into a Property and sends them in one updateProperties call. If any
     * value cannot be parsed for an Integer property, setPropertyValue throws and nothing in the
     * batch is updated. The latch is counted down only once the try block is reached.
     */
    private static void doSetLocalDeviceProperties(String serviceId, Map properties, CountDownLatch countDownLatch) {
        if (!checkServiceConnectStatus()) {
            Log.w(TAG, "setLocalDeviceProperties: device manager service is not ready");
            return;
        }
        Log.i(TAG, "setLocalDeviceProperties: serviceId: " + serviceId + ", propertyIds: " + properties.keySet());
        try {
            Device localDevice = deviceManager.getDevice();
            if (localDevice != null) {
                List<Property> propertyIds = new ArrayList<>();
                for (Iterator iterator = properties.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Property setProperty = setPropertyValue(localDevice, serviceId, (String) entry.getKey(),
                        (String) entry.getValue());
                    propertyIds.add(setProperty);
                }
                localDevice.updateProperties(serviceId, propertyIds);
            } else {
                Log.e(TAG, "setLocalDeviceProperties: getLocalDevice failed.");
            }
        } catch (DeviceException e) {
            Log.e(TAG, "setLocalDeviceProperties failed, e: " + e.errorCode);
        } finally {
            countDownLatch.countDown();
        }
    }

    /**
     * Needs init to have set deviceManager. While disconnected it calls connect and sleeps 500 ms,
     * up to three times. For example, if the service never connects, it connects at retry 0, 1 and
     * 2, sleeps 1500 ms in total and returns false. If the flag turns true during a sleep, the
     * loop ends and returns true. An interrupt ends the loop and returns the current flag.
     */
    private static boolean checkServiceConnectStatus() {
        int retry = 0;
        try {
            while (!SERVICE_CONNECT_FLAG.get()) {
                if (retry >= CHECK_DEVICE_MANAGER_READY_RETRY_CONNECT_COUNT) {
                    return SERVICE_CONNECT_FLAG.get();
                }
                Log.i(TAG, "checkServiceConnectStatus: service not connect, retry to connect");
                deviceManager.connect(connectCallback, readyCallback);
                Thread.sleep(CHECK_DEVICE_MANAGER_READY_STATUS_DELAY);
                retry++;
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "checkServiceConnectStatus: failed, e: " + e.getMessage());
        }
        return SERVICE_CONNECT_FLAG.get();
    }

    /**
     * Public entry used by the setLocalDeviceProperties worker thread.
     */
    public static void runSetLocalDeviceProperties(String serviceId, Map properties, CountDownLatch countDownLatch) {
        doSetLocalDeviceProperties(serviceId, properties, countDownLatch);
    }

    /**
     * The listener passes each change to executorService, which forwards nodeId, serviceId,
     * propertyId and the value as text to native code. The listener is stored under the
     * concatenated key before it is registered on the device.
     */
    private static void registerPropertyObserver(String nodeId, String serviceId, String propertyId) {
        if (TextUtils.isEmpty(nodeId) || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(propertyId)) {
            Log.e(TAG, "registerPropertyObserver: invalid args");
            return;
        }
        try {
            Log.i(TAG, "register property observer");
            Device device = getDevice(nodeId);
            if (device != null) {
                PropertyListener listener = new PropertyListener() {
                    @Override
                    public void onPropertyChanged(Property property, String serviceId, String propertyId) {
                        executorService.execute(() ->
                            nativeOnPropertyChanged(nodeId, serviceId, propertyId, property.propertyValue.toString()));
                    }
                };
                PROPERTY_OBSERVER_MAP.put(nodeId + serviceId + propertyId, listener);
                device.registerDevPropObserver(serviceId, propertyId, listener);
            }
        } catch (DeviceException e) {
            Log.e(TAG, "registerPropertyObserver: failed, errCode: " + e.errorCode);
        }
    }

    private static void unregisterPropertyObserver(String nodeId, String serviceId, String propertyId) {
        if (TextUtils.isEmpty(nodeId) || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(propertyId)) {
            Log.e(TAG, "unregisterPropertyObserver: invalid args");
            return;
        }
        try {
            Log.i(TAG, "unregister property observer");
            Device device = getDevice(nodeId);
            // The map entry is removed before the null check, so it is dropped even when the
            // device is no longer found; if getDevice throws, the entry stays.
            PropertyListener propertyListener = PROPERTY_OBSERVER_MAP.remove(nodeId + serviceId + propertyId);
            if (device != null && propertyListener != null) {
                device.unregisterDevPropObserver(serviceId, propertyId, propertyListener);
            }
        } catch (DeviceException e) {
            Log.e(TAG, "unregisterPropertyObserver: failed, errCode: " + e.errorCode);
        }
    }

    /**
     * Returns the local device straight away when the id is its own. Any other id must pass
     * FileSyncUtil.isValidId, or an INVALID_ARGUMENT DeviceException is thrown. A filtered query
     * then returns the first match, or null when nothing matches.
     */
    private static Device getDevice(String nodeId) throws DeviceException {
        Device localDevice = deviceManager.getDevice();
        if (localDevice != null && TextUtils.equals(localDevice.deviceId, nodeId)) {
            return localDevice;
        }
        if (!FileSyncUtil.isValidId(nodeId)) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        DeviceFilter filter = new DeviceFilter();
        filter.deviceId = nodeId;
        List<Device> devices = (List<Device>) deviceManager.callWithReadLock(new GetDevicesTask(deviceManager, filter));
        return devices != null && !devices.isEmpty() ? devices.get(0) : null;
    }

    /**
     * 准备Property
     */
    public static Property setPropertyValue(Device localDevice, String serviceId, String propertyId, String value)
        throws DeviceException {
        // When the device has no such property, a new Property is built from the raw string and is
        // not parsed even if it is numeric.
        Property property = localDevice.getProperty(serviceId, propertyId);
        if (property == null) {
            property = new Property(value, propertyId);
        } else {
            // An Integer property parses the new text, e.g. "12" becomes 12. Non-numeric text
            // is reported as an INVALID_ARGUMENT DeviceException.
            if (property.propertyValue instanceof Integer) {
                try {
                    property.propertyValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
                }
            } else {
                property.propertyValue = value;
            }
        }
        return property;
    }

    /**
     * connect callback
     */
    public interface ConnectCallback {
        /**
         * Called once the device-manager service has connected, and at once from a repeat init.
         */
        void onConnected();
    }
}
