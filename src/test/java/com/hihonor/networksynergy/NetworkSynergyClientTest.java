/*
 * Drives the client binder end to end, with this phone borrowing a peer's network. setUp binds the
 * service in a fresh process and fetches the client side through the manager's getService. It then
 * uses transaction FIRST to register one Listener under the key "hotspot", so every later event
 * reaches that listener. A SynergyPeer on the bus acts as the remote phone: it answers start
 * commands, forwards traffic and drops links on demand. Listener events arrive in order as "key
 * event errorCode" strings, and each next() consumes exactly one. Delayed work fires only when
 * ShadowSystemClock advances virtual time.
 */
package com.hihonor.networksynergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.IBinder;
import android.os.UserHandle;
import android.os.UserManager;

import app.quavovik.NetworkSynergyClient;

import com.hihonor.ddmp.StandIns;
import com.hihonor.nearby.SynergyPeer;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

/** Borrowing a peer's network through the client binder, as a client app does. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSynergyClientTest {
    private static final int FIRST = IBinder.FIRST_CALL_TRANSACTION;
    /**
     * 2^20, so the byte counts below read as whole MiB.
     */
    private static final long MIB = 1048576L;

    private IBinder client;
    private SynergyPeer peer;
    /**
     * Events queue up in order, so an event that no assertion consumes shifts every later next()
     * by one.
     */
    private final SynergyApp.Listener listener = new SynergyApp.Listener();

    @Before
    public void setUp() throws Exception {
        StandIns.install(RuntimeEnvironment.getApplication());
        IBinder manager = SynergyApp.bindService();
        client = SynergyApp.getService(manager, "INetworkSynergyClient");
        peer = new SynergyPeer(SynergyApp.bus(), "peer-stub", true);
        // Traffic exists before any connect; the main test reads it back as "3#3" from FIRST + 4,
        // and from FIRST + 11 as 5 for argument 1 and 8 (3 + 5) for argument 0.
        peer.forward(3 * MIB, 5 * MIB);
        // The key "hotspot" given here is the same key that every connect call below passes.
        SynergyApp.call(client, SynergyApp.CLIENT, FIRST, "hotspot", listener);
    }

    /**
     * SynergyApp.call reads the reply's exception header first, so a service-side exception is
     * thrown here instead of being returned as a value.
     */
    private int call(int code, Object... args) throws Exception {
        return SynergyApp.callInt(client, SynergyApp.CLIENT, code, args);
    }

    /** The old form; the peer gets the start command. */
    private void connect() throws Exception {
        // Only the first event and the peer's start command are consumed here; callers must read
        // the following "4 2" and "1 0" events themselves.
        assertEquals(1, call(FIRST + 1, "hotspot", 1, "peer-stub", 3));
        assertEquals("peer-stub 4 1", listener.next());
        assertEquals(1, peer.next().getInt("CMD_TYPE"));
    }

    /** The new form: with a NetworkSynergyAttr (connection type 1, attribute 0: reconnect timeout 3000 ms). */
    @Test
    public void connectsBorrowsQueriesThePeerAndDisconnects() throws Exception {
        // This form replies 0 where the old form at FIRST + 1 replies 1; the trailing ints and the
        // int[] {3000} carry the attribute described above.
        assertEquals(0, call(FIRST + 9, "hotspot", 1, "peer-stub", 3, 1, 1, 1, 0, new int[] {3000}));
        assertEquals("peer-stub 4 1", listener.next());
        assertEquals("peer-stub 4 2", listener.next());
        // The connect finishes with event 1 and error code 0, after the two event-4 steps.
        assertEquals("peer-stub 1 0", listener.next());

        // FIRST + 3 reports whether a borrowing connection is up: 1 here, and 0 after the
        // disconnect below.
        assertEquals(1, call(FIRST + 3));
        assertEquals("3#3", SynergyApp.call(client, SynergyApp.CLIENT, FIRST + 4).readString());
        assertEquals(5, call(FIRST + 11, 1));
        assertEquals(8, call(FIRST + 11, 0));
        assertEquals(0, call(FIRST + 6));
        assertEquals(1, call(FIRST + 7));
        assertEquals(0, call(FIRST + 10));

        // The disconnect returns 1 at once, but its "2 0" event is only posted once the clock
        // moves on by 100 ms.
        assertEquals(1, call(FIRST + 2));
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertEquals("peer-stub 2 0", listener.next());
        assertEquals(0, call(FIRST + 3));
    }

    @Test
    public void peerThatNeverAnswersEndsTheConnectWithItsTimeout() throws Exception {
        // The peer ignores the start command, so only the client's own timeout can end the
        // attempt.
        peer.answering = false;
        connect();
        String event = null;
        // The loop runs at most five rounds, each adding 5 s of virtual time and waiting up to 1 s
        // of real time; it stops at the first event.
        for (int i = 0; i < 5 && event == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            event = listener.events.poll(1, TimeUnit.SECONDS);
        }
        assertEquals("peer-stub 1 3812001", event);
        // FIRST + 10 returns the last error code, which matches the event's code here and was 0
        // after the successful connect.
        assertEquals(3812001, call(FIRST + 10));
    }

    @Test
    public void droppedLinkGivesUpBorrowingAndReportsReconnectEvents() throws Exception {
        connect();
        assertEquals("peer-stub 4 2", listener.next());
        assertEquals("peer-stub 1 0", listener.next());
        // When the peer-stub link drops, the client gives up the connection after events 7 and 8,
        // unlike the nstackx case in reconnectedLinkBorrowsAgain.
        peer.linkDrops(201, true);
        assertEquals("peer-stub 7 3842201", listener.next());
        assertEquals("peer-stub 8 3843201", listener.next());
        assertEquals(0, call(FIRST + 3));
    }

    /** Over an nstackx channel: the session has the bus's throughput figures, and the bus marks a re-open as a reconnect. */
    private SynergyPeer connectNstackx() throws Exception {
        // Over this channel, connect needs the peer to do nothing further, so the helper consumes
        // all three events up to "1 0".
        SynergyPeer nstackx = new SynergyPeer(SynergyApp.bus(), "peer-nstackx", true);
        assertEquals(1, call(FIRST + 1, "hotspot", 1, "peer-nstackx", 3));
        assertEquals("peer-nstackx 4 1", listener.next());
        assertEquals("peer-nstackx 4 2", listener.next());
        assertEquals("peer-nstackx 1 0", listener.next());
        return nstackx;
    }

    /**
     * FIRST + 12 with argument 1 replies with a long rather than an int.
     */
    private long traffic() throws Exception {
        return SynergyApp.call(client, SynergyApp.CLIENT, FIRST + 12, 1).readLong();
    }

    @Test
    public void throughputIsTheP2pInterfaceTrafficLessTheSessionsOwn() throws Exception {
        SynergyPeer nstackx = connectNstackx();
        assertEquals(0L, traffic());
        nstackx.forward(2 * MIB, MIB);
        assertEquals("2#2", SynergyApp.call(client, SynergyApp.CLIENT, FIRST + 4).readString());
        // 3 MiB is the 2 MiB + 1 MiB just forwarded; before that, the reading was 0.
        assertEquals(3 * MIB, traffic());
    }

    @Test
    public void reconnectedLinkBorrowsAgain() throws Exception {
        SynergyPeer nstackx = connectNstackx();
        nstackx.linkDrops(201, false);
        assertEquals("peer-nstackx 7 3842201", listener.next());
        // The second event's code differs from the peer-stub case, and FIRST + 3 still reports the
        // connection up.
        assertEquals("peer-nstackx 8 3841002", listener.next());
        assertEquals(1, call(FIRST + 3));
    }

    /** The bus reports back the nstackx channel the disconnect closed, so the client can borrow from another peer. */
    @Test
    public void disconnectOverNstackxFreesTheClientForAnotherPeer() throws Exception {
        connectNstackx();
        assertEquals(1, call(FIRST + 2));
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertEquals("peer-nstackx 2 0", listener.next());
        // the finished session drops the listener once it has told it: the app registers again
        Shadows.shadowOf(NetworkSynergyClient.getInstance().handlerThread.getLooper()).idle();
        SynergyApp.call(client, SynergyApp.CLIENT, FIRST, "hotspot", listener);
        // Connecting to peer-stub now succeeds, which shows that the nstackx channel no longer
        // holds the client.
        connect();
        assertEquals("peer-stub 4 2", listener.next());
        assertEquals("peer-stub 1 0", listener.next());
    }

    /** With the invalid-net flag the start command carries it, and success needs no gateway callback. */
    @Test
    public void peerStoppingSharingEndsTheBorrowing() throws Exception {
        // The flag is set through FIRST + 8 before connecting, so the start command read at the
        // assertion below carries it.
        SynergyApp.call(client, SynergyApp.CLIENT, FIRST + 8, true);
        assertEquals(1, call(FIRST + 1, "hotspot", 1, "peer-stub", 3));
        assertEquals("peer-stub 4 1", listener.next());
        assertTrue(peer.next().getBoolean("INVALID_NET_SUCCESS_FLAG"));
        assertEquals("peer-stub 4 2", listener.next());
        assertEquals("peer-stub 1 0", listener.next());
        // CMD_TYPE 0 sent from the peer ends the borrowing with event 2 and error code 0.
        peer.send(new JSONObject().put("CMD_TYPE", 0));
        assertEquals("peer-stub 2 0", listener.next());
        assertEquals(0, call(FIRST + 3));
    }

    @Test
    public void gatewayRefusingToBorrowFailsTheConnect() throws Exception {
        UserManager userManager = (UserManager) RuntimeEnvironment.getApplication().getSystemService(Context.USER_SERVICE);
        // This bars tethering configuration for the current user, which the client reports as the
        // same error code the timeout test sees.
        Shadows.shadowOf(userManager).setUserRestriction(UserHandle.of(UserHandle.myUserId()),
                UserManager.DISALLOW_CONFIG_TETHERING, true);
        connect();
        assertEquals("peer-stub 4 2", listener.next());
        assertEquals("peer-stub 1 3812001", listener.next());
        assertEquals(0, call(FIRST + 3));
    }
}
