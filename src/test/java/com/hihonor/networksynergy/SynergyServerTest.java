/*
 * Drives the server side, with this phone sharing its network with borrowing peers. Each test
 * binds a fresh service, takes the INetworkSynergyServer side and registers a Listener under
 * "hotspot". A SynergyPeer built with false then connects to this phone. Assertions follow the
 * peer's JSON replies, listener events, netd counting rules and the gateway's sharing state. Work
 * posted to serverHandler runs only when its looper is idled explicitly, and the 5 s flow poll
 * needs ShadowSystemClock to advance.
 */
package com.hihonor.networksynergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.IBinder;
import android.os.ServiceManager;

import com.android.server.NetworkManagementService;
import com.hihonor.distributedgw.DistributedGatewayService;
import com.hihonor.ddmp.StandIns;
import com.hihonor.nearby.SynergyPeer;

import app.quavovik.SynergyServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Sharing this phone's network through the server binder, with a borrowing peer. */
@RunWith(RobolectricTestRunner.class)
public class SynergyServerTest {
    private static final int FIRST = IBinder.FIRST_CALL_TRANSACTION;

    private IBinder server;
    private final SynergyApp.Listener listener = new SynergyApp.Listener();

    @Before
    public void setUp() throws Exception {
        StandIns.install(RuntimeEnvironment.getApplication());
        server = SynergyApp.getService(SynergyApp.bindService(), "INetworkSynergyServer");
        SynergyApp.call(server, SynergyApp.SERVER, FIRST, "hotspot", listener);
    }

    @Test
    public void peerStartsSharingGetsRulesFlowAndStops() throws Exception {
        // FIRST + 6 with argument 2 is set before any peer connects.
        SynergyApp.call(server, SynergyApp.SERVER, FIRST + 6, 2);

        SynergyPeer peer = new SynergyPeer(SynergyApp.bus(), "peer-stub", false);
        peer.connect(false);
        JSONObject result = peer.next();
        // The peer's first reply accepts the connection and reports network type 1.
        assertEquals(1, result.getInt("RESULT"));
        assertEquals(1, result.getInt("NETWORKTYPE"));
        assertEquals("peer-stub 1 0", listener.next());
        // FIRST + 3 for a peer id returns 1 while that peer borrows and 0 after it is disconnected
        // below.
        assertEquals(1, SynergyApp.callInt(server, SynergyApp.SERVER, FIRST + 3, "peer-stub"));
        assertEquals(4, peer.next().getInt("NOTIFY_TYPE"));

        DistributedGatewayService gateway = (DistributedGatewayService) ServiceManager.getService(DistributedGatewayService.SERVICE_NAME);
        NetworkManagementService netd = (NetworkManagementService) ServiceManager.getService(NetworkManagementService.SERVICE_NAME);
        // netd now holds a counting rule for the first borrower's address, with the values 2500
        // and 3 MiB.
        assertTrue(netd.count("192.168.49.2", 2500, 3 * 1048576L));
        // a second peer borrowing at once gets its own address and rule
        SynergyPeer second = new SynergyPeer(SynergyApp.bus(), "peer-nstackx", false);
        second.connect(false);
        assertEquals("peer-nstackx 1 0", listener.next());
        // The second peer's rule is installed on the server's handler thread, so that looper must
        // be idled before checking netd.
        shadowOf(SynergyServer.getInstance().serverHandler.getLooper()).idle();
        assertTrue(netd.count("192.168.49.3", 0, 0));
        // the flow poll re-arms every 5 s on the server's handler thread
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(SynergyServer.getInstance().serverHandler.getLooper()).idle();
        // Once the poll has run, FIRST + 9 with argument 1 returns 3.
        assertEquals(3, SynergyApp.callInt(server, SynergyApp.SERVER, FIRST + 9, 1));
        peer.send(new JSONObject().put("CMD_TYPE", 4));
        // The peer's CMD_TYPE 4 query is answered with "0#3" in EXTRA_DATA, and CMD_TYPE 2 with
        // "0#0" in FLOW_TRAFFIC.
        assertEquals("0#3", peer.next().getString("EXTRA_DATA"));
        peer.send(new JSONObject().put("CMD_TYPE", 2));
        assertEquals("0#0", peer.next().getString("FLOW_TRAFFIC"));
        assertEquals(1, SynergyApp.callInt(server, SynergyApp.SERVER, FIRST + 7));
        assertEquals(0, SynergyApp.callInt(server, SynergyApp.SERVER, FIRST + 8));
        // Changing the exit interface raises the "ALLDEV 6 2" event and sends NETWORKTYPE 2 to the
        // peer, and FIRST + 7 moves from 1 to 2.
        gateway.setExitIface("rmnet_data0");
        assertEquals("ALLDEV 6 2", listener.next());
        assertEquals(2, peer.next().getInt("NETWORKTYPE"));
        assertEquals(2, SynergyApp.callInt(server, SynergyApp.SERVER, FIRST + 7));

        // FIRST + 1 disconnects the named peer, which receives CMD_TYPE 0.
        assertEquals(1, SynergyApp.callInt(server, SynergyApp.SERVER, FIRST + 1, "peer-stub"));
        assertEquals(0, peer.next().getInt("CMD_TYPE"));
        assertEquals(0, SynergyApp.callInt(server, SynergyApp.SERVER, FIRST + 3, "peer-stub"));
        assertEquals(1, SynergyApp.callInt(server, SynergyApp.SERVER, FIRST + 2));
        // After FIRST + 2 returns 1, FIRST + 5 leaves the bus ready state at -1.
        SynergyApp.call(server, SynergyApp.SERVER, FIRST + 5);
        assertEquals(-1, SynergyApp.bus().getReadyState());
    }

    @Test
    public void peerLeavingBeforeConfirmingStopsTheSharing() throws Exception {
        SynergyPeer peer = new SynergyPeer(SynergyApp.bus(), "peer-stub", false);
        // The peer accepts but never confirms, so sharing must be torn down by the peer leaving.
        peer.answering = false;
        peer.connect(false);
        assertEquals(1, peer.next().getInt("RESULT"));
        SynergyServer synergyServer = SynergyServer.getInstance();
        shadowOf(synergyServer.serverHandler.getLooper()).idle();
        DistributedGatewayService gateway = (DistributedGatewayService) ServiceManager.getService(DistributedGatewayService.SERVICE_NAME);
        // p2pNames maps the peer id to the interface the gateway shares through.
        String p2p = (String) synergyServer.p2pNames.get("peer-stub");
        assertTrue(gateway.isInternetSharing(p2p));

        SynergyApp.bus().peerGoesOffline("peer-stub");
        // The offline notice is handled on the server's handler thread, so each poll idles that
        // looper before checking that the session table is empty.
        StandIns.await(() -> {
            shadowOf(synergyServer.serverHandler.getLooper()).idle();
            return synergyServer.sessions.isEmpty();
        });
        assertFalse(gateway.isInternetSharing(p2p));
    }

    /** Over an nstackx channel, the kind the bus re-opens as a reconnect. */
    @Test
    public void reconnectedPeerKeepsSharing() throws Exception {
        SynergyPeer peer = new SynergyPeer(SynergyApp.bus(), "peer-nstackx", false);
        peer.connect(false);
        assertEquals("peer-nstackx 1 0", listener.next());

        // After the link drops and the bus re-opens the channel, the server reports events 7 and 8
        // and still counts the peer as sharing.
        peer.linkDrops(201, false);
        assertEquals("peer-nstackx 7 3842201", listener.next());
        assertEquals("peer-nstackx 8 3841002", listener.next());
        assertEquals(1, SynergyApp.callInt(server, SynergyApp.SERVER, FIRST + 3, "peer-nstackx"));
    }
}
