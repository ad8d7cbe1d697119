/*
 * Checks DeviceManagerClient against the device-manager service prepared in setUp. Connect binds
 * the service, reads its version, starts the DeviceProfileChangeHandler thread and registers one
 * watcher. It then reports ready and connected. Every callback and observer here writes a string
 * into one blocking queue. Those notifications come from other threads, so tests poll with a
 * timeout. Queries run as tasks under the client's read lock. Property calls are made through
 * StandIns.offMain because on the main thread they are refused.
 */
package com.hihonor.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.hihonor.ddmp.StandIns;
import com.hihonor.iconnect.DeviceManagerStandIn;

import devicemanager.listener.PropertyListener;
import devicemanager.listener.ServiceListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerClientTest {
    private Application app;
    private DeviceManagerClient client;
    /**
     * Shared by the connection callbacks and the recorder observers, so one queue shows both kinds
     * of event in the order they arrived.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private final DeviceManagerClient.ConnectedListener connectedListener = new DeviceManagerClient.ConnectedListener() {
        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onDisconnect() {
            events.add("disconnected");
        }
    };

    private final DeviceManagerClient.BindCallback bindCallback = new DeviceManagerClient.BindCallback() {
        @Override
        public void readyCallback() {
            events.add("ready");
        }

        @Override
        public void lostCallback() {
            events.add("lost");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
        client = new DeviceManagerClient(app);
    }

    /**
     * Ready and connected may arrive in either order, so two events are taken and checked for both
     * names rather than compared as a list.
     */
    private void connect() throws InterruptedException {
        client.connect(connectedListener, bindCallback);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> seen = new ArrayList<>();
        seen.add(events.poll(5, TimeUnit.SECONDS));
        seen.add(events.poll(5, TimeUnit.SECONDS));
        assertTrue(seen.toString(), seen.contains("ready") && seen.contains("connected"));
    }

    // Waits until the change thread has dispatched everything sent so far, then until the
    // listeners it handed to the executor have run.
    private void drainNotifications() throws Exception {
        CountDownLatch drained = new CountDownLatch(1);
        // Posting a marker to the change handler and waiting for it shows that everything posted
        // before it has been dispatched.
        client.watcherManager.handler.post(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        // Shutdown lets the listener tasks already queued finish while the executor takes no new
        // ones, so this is only called at the end of a test.
        client.executor.shutdown();
        assertTrue(client.executor.awaitTermination(5, TimeUnit.SECONDS));
    }

    /**
     * Filters the device list by id through GetDevicesTask and takes the first device it returns.
     */
    private Device peer(String id) throws Exception {
        DeviceFilter filter = new DeviceFilter();
        filter.deviceId = id;
        return ((List<Device>) client.callWithReadLock(new GetDevicesTask(client, filter))).get(0);
    }

    @Test
    public void connectRunsTheBindSequenceAndStopWatcherTaskDisconnects() throws Exception {
        connect();
        DeviceManagerStandIn service = StandIns.deviceManager;
        // The service version read during connect, the named change thread and one watcher on the
        // service together show the whole bind sequence ran.
        assertEquals(DeviceManagerStandIn.SERVICE_VERSION, client.serviceVersion);
        assertEquals("DeviceProfileChangeHandler", client.watcherManager.handlerThread.getName());
        assertTrue(client.watcherManager.handlerThread.isAlive());
        assertEquals(1, service.watcherCount());

        // StopWatcherTask removes the watcher and release stops the change thread. Queries then
        // throw DeviceException with SERVICE_NOT_CONNECT.
        client.runWithReadLock(new StopWatcherTask(client));
        client.release();
        assertEquals(0, service.watcherCount());
        assertNull(client.watcherManager.handlerThread);
        try {
            client.getDevice();
            fail();
        } catch (DeviceException e) {
            assertEquals(ErrorCode.SERVICE_NOT_CONNECT, e.errorCode);
        }
    }

    @Test
    public void aLostServiceIsDroppedAndTheListenersAreTold() throws Exception {
        connect();
        // Calling onServiceDisconnected on the recorded connection delivers lost and disconnected,
        // and clears the client's service and watcher session.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(
                new ComponentName(DeviceManagerStandIn.PACKAGE, DeviceManagerStandIn.PACKAGE + ".DeviceManagerService"));
        List<String> seen = new ArrayList<>();
        seen.add(events.poll(5, TimeUnit.SECONDS));
        seen.add(events.poll(5, TimeUnit.SECONDS));
        assertTrue(seen.toString(), seen.contains("lost") && seen.contains("disconnected"));
        assertNull(client.service);
        assertNull(client.watcherManager.session);
    }

    @Test
    public void connectIsRefusedWhileTheUserIsLocked() throws Exception {
        // While the user is locked, connect binds nothing and no callback arrives within 200 ms.
        shadowOf(app.getSystemService(UserManager.class)).setUserState(
                UserHandle.getUserHandleForUid(Process.myUid()), ShadowUserManager.UserState.STATE_RUNNING_LOCKED);
        client.connect(connectedListener, bindCallback);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertNull(client.service);
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void queriesTheLocalDeviceTheDeviceListProductInfoUdidAndEncodeType() throws Exception {
        connect();
        assertEquals("My phone", client.getDevice().deviceName);
        List<String> names = new ArrayList<>();
        for (Device device : client.callWithReadLock(new GetDevicesTask(client, new DeviceFilter()))) {
            names.add(device.deviceName + "/" + device.onlineStatus);
        }
        assertEquals(List.of("Study tablet/Online", "Watch/Offline"), names);
        // Info types 1 and 2 return different strings for a known device, and an unknown device
        // gives an empty string rather than an error.
        assertEquals("9.1.0.120", client.getDeviceProductInfo(1, "tablet0002"));
        assertEquals("MagicOS 8.0", client.getDeviceProductInfo(2, "tablet0002"));
        assertEquals("", client.getDeviceProductInfo(1, "nosuchdevice"));
        Device tablet = peer("tablet0002");
        // For a device fetched by id, getDeviceName returns its udid string rather than the
        // deviceName shown in the list.
        assertEquals("udidtablet0002", tablet.getDeviceName());
        // DeviceInfoTask finds the watch's udid from the type "cloudwatch".
        assertEquals("udidwatch0003", client.callWithReadLock(new DeviceInfoTask(client, "cloudwatch", 0)));
        Device watch = peer("watch0003");
        // isStandardProfileDevice is false for the watch and true for the tablet.
        assertFalse(StandIns.offMain(watch::isStandardProfileDevice));
        assertTrue(StandIns.offMain(tablet::isStandardProfileDevice));
    }

    @Test
    public void readsAndSetsDeviceProperties() throws Exception {
        connect();
        Device tablet = peer("tablet0002");
        // Brightness starts at 40 and an unknown property gives null. After the update, 70 shows
        // both through getProperty and in the service's own entry for the tablet.
        assertEquals(40, StandIns.offMain(() -> tablet.getProperty("screen", "brightness")).propertyValue);
        assertNull(StandIns.offMain(() -> tablet.getProperty("screen", "contrast")));
        StandIns.offMain(() -> {
            tablet.update("screen", new Property(70, "brightness"));
            return null;
        });
        assertEquals(70, StandIns.offMain(() -> tablet.getProperty("screen", "brightness")).propertyValue);
        assertEquals(70, StandIns.deviceManager.entry("tablet0002").services.get("screen").get("brightness"));
    }

    @Test
    public void propertyCallsAreRefusedOnTheMainThreadAndForAnUnknownDevice() throws Exception {
        connect();
        Device tablet = peer("tablet0002");
        // On the main thread the call throws NOT_ALLOW_IN_MAIN_THREAD_ERROR. Off the main thread,
        // a device id the service does not know throws NO_DEVICE_EXCEPTION.
        try {
            tablet.getProperty("screen", "brightness");
            fail();
        } catch (DeviceException e) {
            assertEquals(ErrorCode.NOT_ALLOW_IN_MAIN_THREAD_ERROR, e.errorCode);
        }
        tablet.deviceId = "gone0009";
        try {
            StandIns.offMain(() -> tablet.getProperty("screen", "brightness"));
            fail();
        } catch (DeviceException e) {
            assertEquals(ErrorCode.NO_DEVICE_EXCEPTION, e.errorCode);
        }
    }

    /**
     * Builds a ServiceListener that records only added and removed events, prefixed with its name
     * so tests can tell observers apart.
     */
    private ServiceListener recorder(String name) {
        return new ServiceListener() {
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
            public void onAdded(String type, String sn) {
                events.add(name + " added " + type + " " + sn);
            }

            @Override
            public void onRemoved(String type, String sn) {
                events.add(name + " removed " + type + " " + sn);
            }
        };
    }

    @Test
    public void onlineOfflineAndPropertyChangesReachTheRegisteredObservers() throws Exception {
        connect();
        client.registerObserver(recorder("observer"));
        // Bringing the watch online and then offline reaches the observer as an added and then a
        // removed event, each carrying the device id and type.
        StandIns.deviceManager.setOnline("watch0003", true);
        assertEquals("observer added watch0003 cloudwatch", events.poll(5, TimeUnit.SECONDS));
        StandIns.deviceManager.setOnline("watch0003", false);
        assertEquals("observer removed watch0003 cloudwatch", events.poll(5, TimeUnit.SECONDS));

        Device tablet = peer("tablet0002");
        BlockingQueue<String> changes = new LinkedBlockingQueue<>();
        PropertyListener listener = (property, serviceId, propertyId) ->
                changes.add(serviceId + "." + propertyId + "=" + property.propertyValue);
        // A property observer registered in the same background call that then updates the value
        // still hears the new value.
        StandIns.offMain(() -> {
            tablet.registerDevPropObserver("screen", "brightness", listener);
            tablet.update("screen", new Property(55, "brightness"));
            return null;
        });
        assertEquals("screen.brightness=55", changes.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void unregisteredObserversGetNothingMore() throws Exception {
        connect();
        ServiceListener gone = recorder("gone");
        // One of the two observers is removed, and the property listener is registered and removed
        // again, all before any change is made.
        client.registerObserver(gone);
        client.registerObserver(recorder("kept"));
        client.unregisterObserver(gone);
        Device tablet = peer("tablet0002");
        BlockingQueue<String> changes = new LinkedBlockingQueue<>();
        PropertyListener listener = (property, serviceId, propertyId) -> changes.add(propertyId);
        StandIns.offMain(() -> {
            tablet.registerDevPropObserver("screen", "brightness", listener);
            tablet.unregisterDevPropObserver("screen", "brightness", listener);
            return null;
        });
        StandIns.deviceManager.setOnline("watch0003", true);
        StandIns.offMain(() -> {
            tablet.update("screen", new Property(10, "brightness"));
            return null;
        });
        // Draining instead of polling lets the test prove nothing else arrived. Only the kept
        // observer's added event is queued, and the property listener heard nothing.
        drainNotifications();
        assertEquals(List.of("kept added watch0003 cloudwatch"), new ArrayList<>(events));
        assertTrue(changes.isEmpty());
    }
}
