/*
 * Covers the service lifecycle and the manager binder's caller check. setUp runs newProcess before
 * StandIns.install, so each test starts with no process singletons left over from an earlier test.
 * The first test creates the service, binds it and fetches both sides through getService, then
 * opens a bus channel and shows that onUnbind closes it. The second test switches the calling uid
 * and pid and checks that both the version query and service lookup are refused.
 */
package com.hihonor.networksynergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import com.hihonor.ddmp.StandIns;
import com.hihonor.hwddmp.servicebus.SessionAttribute;
import com.hihonor.nearby.DdmpDataBusService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import app.channel.listener.NearbyInterface;

@RunWith(RobolectricTestRunner.class)
public class NetworkSynergyServiceTest {
    private Application app;

    @Before
    public void setUp() {
        // Reset happens before install so nothing installed is tied to singletons from a previous
        // test.
        SynergyApp.newProcess();
        app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
    }

    @Test
    public void serviceStartsRegistersWithTheBusChecksNearbyAndAnswersGetService() throws Exception {
        ServiceController<NetworkSynergyService> controller = Robolectric.buildService(NetworkSynergyService.class).create();
        // Creating the service sends the start broadcast first, before any other broadcast.
        Intent started = Shadows.shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.hihonor.networksynergy.SYNERGYSERVICE_START", started.getAction());
        assertNotNull(NearbyInterface.getInstance().getChannelListener());

        IBinder manager = controller.get().onBind(new Intent());
        // This runs the work that onBind posted to the main looper before the version query and
        // the binding checks.
        ShadowLooper.idleMainLooper();
        // A permitted caller gets 6 from FIRST + 1; the refused caller in the next test gets -1.
        assertEquals(6, SynergyApp.callInt(manager, SynergyApp.MANAGER, IBinder.FIRST_CALL_TRANSACTION + 1));
        IBinder client = SynergyApp.getService(manager, "INetworkSynergyClient");
        assertEquals(SynergyApp.CLIENT, client.getInterfaceDescriptor());
        IBinder server = SynergyApp.getService(manager, "INetworkSynergyServer");
        assertEquals(SynergyApp.SERVER, server.getInterfaceDescriptor());
        assertEquals(1, Shadows.shadowOf(app).getBoundServiceConnections().size());

        DdmpDataBusService bus = SynergyApp.bus();
        long channelId = bus.openChannel("peer-stub", new SessionAttribute());
        // drain lets the bus finish pending work, so the channel reports open before the unbind.
        bus.drain();
        assertTrue(bus.isOpen(channelId));

        // A single onUnbind closes the open channel, clears the channel listener and releases the
        // one bound connection.
        controller.get().onUnbind(new Intent());
        assertFalse(bus.isOpen(channelId));
        assertNull(NearbyInterface.getInstance().getChannelListener());
        assertEquals(1, Shadows.shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void callerWithoutPermissionGetsNoVersionAndNoService() throws Exception {
        IBinder manager = SynergyApp.bindService();
        // From here on, calls appear to come from a different uid and pid.
        ShadowBinder.setCallingUid(10123);
        ShadowBinder.setCallingPid(4321);
        assertEquals(-1, SynergyApp.callInt(manager, SynergyApp.MANAGER, IBinder.FIRST_CALL_TRANSACTION + 1));
        assertNull(SynergyApp.getService(manager, "INetworkSynergyClient"));
    }
}
