/*
 * Drives the static Communicator through init with a connected callback, identity and presence
 * queries, property reads and writes, and teardown through onDestroy. The object in service is the
 * one StandIns.deviceManager returns; tests change its online devices and read its local services
 * to see what Communicator wrote. ShadowCommunicator records what the native side receives, which
 * is why several checks poll it with StandIns.await. Init is counted, as
 * initIsCountedAndTheLastOnDestroyTearsDown shows, so most tests pair init with onDestroy in
 * finally to avoid leaving Communicator connected for the next test.
 */
package com.hihonor.ddmp.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.hihonor.ddmp.StandIns;
import com.hihonor.devicemanager.Device;
import com.hihonor.devicemanager.DeviceException;
import com.hihonor.ddmp.shadows.ShadowCommunicator;
import com.hihonor.iconnect.DeviceManagerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUserManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommunicatorTest {
    private Application app;

    private DeviceManagerStandIn service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
        service = StandIns.deviceManager;
    }

    /** Communicator.init; whether it called back connected within 5 s. */
    public static boolean init(Application app) throws InterruptedException {
        CountDownLatch connected = new CountDownLatch(1);
        Communicator.init(app, connected::countDown);
        // Idling the main looper runs any work init queued there. The latch then waits up to 5
        // real seconds, so false means the connected callback did not fire in that time.
        shadowOf(Looper.getMainLooper()).idle();
        return connected.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void firstInitCallsBackAndAnswersIdentityAndPresence() throws Exception {
        try {
            assertTrue(init(app));
            // Ready comes on the watcher's executor, and with it the device observer.
            StandIns.await(() -> Communicator.deviceManager.watcherManager.allDeviceObservers.contains(
                Communicator.deviceObserver));
            assertTrue(Communicator.getServiceReadyStatus());
            // The local node id and udid share one pattern, with "udid" in front of the node id;
            // the tablet peer below follows it too.
            assertEquals("phone0001", Communicator.GetLocalNodeId());
            assertEquals("udidphone0001", Communicator.GetLocalUdid());
            assertEquals(List.of("tablet0002"), Communicator.GetOnlineDevices());
            assertEquals("udidtablet0002", Communicator.GetUdidByNodeId("tablet0002"));
            assertEquals("T002", Communicator.getDeviceProId("tablet0002"));
            assertEquals(List.of("9.1.0.120", "Tablet", "MagicOS 8.0"), Communicator.getDeviceProductInfo("tablet0002"));

            // Going online and offline reaches the native side asynchronously, so
            // ShadowCommunicator's device list is polled until it changes rather than checked at
            // once.
            service.setOnline("watch0003", true);
            StandIns.await(() -> ShadowCommunicator.getOnlineDevices().contains("watch0003"));
            service.setOnline("watch0003", false);
            StandIns.await(() -> !ShadowCommunicator.getOnlineDevices().contains("watch0003"));
        } finally {
            Communicator.onDestroy();
        }
    }

    @Test
    public void propertiesAreSetReadAndTheirChangesReachTheNativeLayer() throws Exception {
        try {
            assertTrue(init(app));
            Map<String, String> properties = new HashMap<>();
            properties.put("status", "0");
            properties.put("displayStatus", "");
            Communicator.setLocalDeviceProperties("DccDFS", properties);
            assertEquals("0", service.local.services.get("DccDFS").get("status"));
            // These reads run through StandIns.offMain, so they execute away from the main thread.
            // The tablet's screen brightness comes back as the string "40" from data the service
            // already holds.
            assertEquals("0", StandIns.offMain(() -> Communicator.getPropertyValue("phone0001", "DccDFS", "status")));
            assertEquals("40", StandIns.offMain(() -> Communicator.getPropertyValue("tablet0002", "screen", "brightness")));

            // The native layer registers a property observer through JNI.
            Method register = Communicator.class.getDeclaredMethod("registerPropertyObserver",
                String.class, String.class, String.class);
            // The method is private, so reflection with setAccessible lets the test call it the
            // way the native layer does.
            register.setAccessible(true);
            StandIns.offMain(() -> register.invoke(null, "phone0001", "battery", "level"));
            Communicator.setLocalDeviceProperty("battery", "level", "75");
            // The service stores the level as the integer 75 although "75" was passed in. The
            // native side later receives it as the string "75" under the key
            // node/service/property.
            assertEquals(75, service.local.services.get("battery").get("level"));
            StandIns.await(() -> "75".equals(ShadowCommunicator.getProperties().get("phone0001/battery/level")));
            Device local = StandIns.offMain(() -> Communicator.deviceManager.getDevice());
            // Setting the level to "full" on the local device throws DeviceException, which
            // reaches assertThrows through offMain.
            assertThrows(DeviceException.class,
                () -> StandIns.offMain(() -> Communicator.setPropertyValue(local, "battery", "level", "full")));
        } finally {
            Communicator.onDestroy();
        }
    }

    @Test
    public void initIsCountedAndTheLastOnDestroyTearsDown() throws Exception {
        assertTrue(init(app));
        // A second init while already connected calls its callback before returning: the latch is
        // already zero with no idling or waiting.
        CountDownLatch second = new CountDownLatch(1);
        Communicator.init(app, second::countDown);
        assertEquals(0, second.getCount());
        // The first onDestroy only lowers the count to one, so online devices still answer and one
        // watcher stays registered.
        Communicator.onDestroy();
        assertEquals(List.of("tablet0002"), Communicator.GetOnlineDevices());
        assertEquals(1, service.watcherCount());
        // The last onDestroy clears SERVICE_CONNECT_FLAG and removes the watcher before returning.
        // The service reference on deviceManager is cleared later, hence the await.
        Communicator.onDestroy();
        assertFalse(Communicator.SERVICE_CONNECT_FLAG.get());
        assertEquals(0, service.watcherCount());
        StandIns.await(() -> Communicator.deviceManager.service == null);
    }

    @Test
    public void unknownPeersAnswerEmptyAndUnbindAnswersFromWhatWasBound() throws Exception {
        try {
            assertTrue(init(app));
            // Unknown node ids, including one with a slash, answer with empty strings. Product
            // info answers with three empty strings, one for each field the first test reads.
            assertEquals("", Communicator.GetUdidByNodeId("absent0009"));
            assertEquals("", Communicator.GetUdidByNodeId("not-a-node/id"));
            assertEquals("", Communicator.getDeviceProId("absent0009"));
            assertEquals(List.of("", "", ""), Communicator.getDeviceProductInfo("absent0009"));
            assertEquals("", StandIns.offMain(() -> Communicator.getPropertyValue("tablet0002", "screen", "contrast")));

            // unBindRemoveService returns 0 for a node and service pair that ShadowCommunicator
            // bound. It returns ERR_NOT_BOUND when the same pair is unbound a second time.
            ShadowCommunicator.bindRemoteService("tablet0002", "com.hihonor.ddmp.file.FILE");
            assertEquals(0, Communicator.unBindRemoveService("tablet0002", "com.hihonor.ddmp.file.FILE"));
            assertEquals(ShadowCommunicator.ERR_NOT_BOUND,
                Communicator.unBindRemoveService("tablet0002", "com.hihonor.ddmp.file.FILE"));
        } finally {
            Communicator.onDestroy();
        }
    }

    @Test
    public void nothingIsSetOrCalledBackWhileNotConnected() throws Exception {
        // With the user running but locked, init never calls back: the latch stays at 1,
        // setLocalDeviceProperty writes nothing to the service, and the online list is empty even
        // though the service has tablet0002 online.
        shadowOf(app.getSystemService(UserManager.class)).setUserState(
            UserHandle.getUserHandleForUid(Process.myUid()), ShadowUserManager.UserState.STATE_RUNNING_LOCKED);
        CountDownLatch connected = new CountDownLatch(1);
        Communicator.init(app, connected::countDown);
        try {
            Communicator.setLocalDeviceProperty("DccDFS", "status", "1");
            assertNull(service.local.services.get("DccDFS"));
            assertEquals(List.of(), Communicator.GetOnlineDevices());
            assertEquals(1, connected.getCount());
        } finally {
            Communicator.onDestroy();
        }
    }
}
