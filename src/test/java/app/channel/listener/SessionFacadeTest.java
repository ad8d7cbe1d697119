/*
 * Drives SessionFacade end to end against the SynergyApp bus under Robolectric. Each test starts a
 * fresh process and creates a session server whose Owner records opened and closed sessions and
 * received commands in blocking queues. Sessions are opened and closed on separate threads, and
 * the test thread then waits up to 5 s on the Owner's queues or on bus state. Tests cover command
 * round trips, sliced and joined packets, peer-side closes, file and direct channels, raw listener
 * transactions and failed or timed-out opens.
 */
package app.channel.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import app.channel.IChannelListener;

import callback2.DeviceManager;

import com.hihonor.ddmp.StandIns;
import com.hihonor.networksynergy.SynergyApp;
import com.hihonor.hwddmp.servicebus.SessionAttribute;
import com.hihonor.nearby.DdmpDataBusService;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import tracing.ThreadIdHolder;

/**
 * Robolectric supplies the Android classes used here, such as Parcel, Intent and the main looper,
 * on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionFacadeTest {
    /** The owner of the session server, as the app's owner would be: it records what it is told. */
    public static final class Owner implements SessionCallback {
        /**
         * Blocking queues let the test thread wait with poll(timeout) for callbacks that arrive on
         * other threads.
         */
        final BlockingQueue<SessionImpl> opened = new LinkedBlockingQueue<>();
        final BlockingQueue<SessionImpl> closed = new LinkedBlockingQueue<>();
        public final BlockingQueue<String> commands = new LinkedBlockingQueue<>();

        @Override
        public void onSessionOpened(SessionImpl session) {
            opened.add(session);
        }

        @Override
        public void onSessionClosed(SessionImpl session) {
            closed.add(session);
        }

        /**
         * The reconnect callbacks record nothing, because no test checks them.
         */
        @Override
        public void onSessionReconnected(SessionImpl session) {
        }

        @Override
        public void onSessionReconnecting(SessionImpl session, int errCode) {
        }

        @Override
        public void onSessionReconnectFailed(SessionImpl session, int errCode) {
        }

        @Override
        public void onCommandReceived(SessionImpl session, byte[] command) {
            // Decoded as UTF-8 so tests can compare against the JSON text they sent.
            commands.add(new String(command, StandardCharsets.UTF_8));
        }
    }

    private final Owner owner = new Owner();
    private DdmpDataBusService bus;

    @Before
    public void setUp() {
        // The bus client and the session table are process singletons; each test starts a process.
        SynergyApp.newProcess();
        StandIns.install(RuntimeEnvironment.getApplication());
        bus = SynergyApp.bus();
        // A result of 0 means the server was created; every test relies on it existing before
        // sessions open.
        assertEquals(0, SessionFacade.createSessionServer(owner));
    }

    @After
    public void tearDown() {
        // leaves no bus client behind for the tests and the launcher that run next in this process
        SynergyApp.newProcess();
    }

    /** Opens a session off the main thread, as callers must; returns it and the thread's error. */
    private static SessionImpl open(String peer, int[] errCode) throws InterruptedException {
        // Carries the session from the opener thread to the caller.
        AtomicReference<SessionImpl> result = new AtomicReference<>();
        Thread opener = new Thread(() -> {
            result.set(SessionFacade.openSession(peer, new SessionAttribute()));
            // Read on the opener thread right after openSession; an unset value counts as 0.
            Integer code = ThreadIdHolder.currentId.get();
            errCode[0] = code == null ? 0 : code;
        });
        opener.start();
        // Bounded wait: if the open hangs, the result is still null and the caller's assertions
        // fail.
        opener.join(5000);
        return result.get();
    }

    private static void close(SessionImpl session) throws InterruptedException {
        Thread closer = new Thread(() -> SessionFacade.closeSession(session));
        closer.start();
        closer.join(5000);
    }

    @Test
    public void opensSessionToPeerSendsCommandGetsAnswerAndCloses() throws Exception {
        // The error code is ignored here, so a throwaway array is passed.
        SessionImpl session = open("peer-stub", new int[1]);
        assertNotNull(session);
        // Identity check: the Owner must be told of the very object openSession returned.
        assertSame(session, owner.opened.poll(5, TimeUnit.SECONDS));
        assertEquals("peer-stub", session.getPeerDeviceId());
        assertTrue(session.isAlive());

        String command = "{\"CMD_TYPE\":1,\"VERSION\":3}";
        // sendCommand returns 0 on success, and the command reaches the Owner as the same text.
        assertEquals(0, session.sendCommand(command.getBytes(StandardCharsets.UTF_8)));
        assertEquals(command, owner.commands.poll(5, TimeUnit.SECONDS));

        DeviceManager deviceManager = new DeviceManager(RuntimeEnvironment.getApplication());
        // Flag 1 is BIND_AUTO_CREATE; the binding targets DeviceMonitorService in
        // com.hihonor.nearby.
        RuntimeEnvironment.getApplication().bindService(new Intent("com.hihonor.hwddmp.DeviceMonitorService")
                .setPackage("com.hihonor.nearby"), deviceManager.serviceConnection, 1);
        // Runs queued main-thread work so the service connection is delivered before
        // getNodeExtInfo is called.
        ShadowLooper.idleMainLooper();
        // The template's empty PRODUCT_NAME comes back filled with the peer's name.
        assertEquals("{\"PRODUCT_NAME\":\"HONOR Pad\"}",
                deviceManager.getNodeExtInfo("peer-stub", "{\"PRODUCT_NAME\":\"\"}"));

        // Saved before close because a closed session's channel id can become -1, as the sheer
        // test shows.
        long channelId = session.getChannelId();
        close(session);
        assertSame(session, owner.closed.poll(5, TimeUnit.SECONDS));
        // Close must remove both the bus channel and the session table entry.
        assertFalse(bus.isOpen(channelId));
        assertNull(SessionManager.getInstance().getSession(channelId));
    }

    @Test
    public void slicedAndNstackxChannelsCarryCommandsBothWays() throws Exception {
        SessionImpl sliced = open("peer-sliced", new int[1]);
        assertEquals(0, sliced.sendCommand("{\"CMD_TYPE\":2}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("{\"CMD_TYPE\":2}", owner.commands.poll(5, TimeUnit.SECONDS));

        // 40000 bytes travel in three slices and arrive as one command, trace id taken off
        byte[] big = new byte[40000];
        Arrays.fill(big, (byte) 'a');
        bus.peerSendsCommand(sliced.getChannelId(), big);
        // All bytes are the ASCII letter a, so the character count equals the byte count: 40000 -
        // 16 = 39984.
        assertEquals(40000 - 16, owner.commands.poll(5, TimeUnit.SECONDS).length());

        SessionImpl nstackx = open("peer-nstackx", new int[1]);
        assertEquals(0, nstackx.sendCommand("{\"CMD_TYPE\":3}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("{\"CMD_TYPE\":3}", owner.commands.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void streamPacketIsJoinedAcrossMessagesAndBadMagicClosesSession() throws Exception {
        SessionImpl session = open("peer-stub", new int[1]);
        // The trailing 0123456789abcdef is 16 bytes, the same length stripped from the big command
        // above, so the Owner gets only the JSON.
        byte[] command = "{\"NOTIFY_TYPE\":1,\"ERRCODE\":0}0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        bus.peerSendsCommand(session.getChannelId(), command, 3);
        assertEquals("{\"NOTIFY_TYPE\":1,\"ERRCODE\":0}", owner.commands.poll(5, TimeUnit.SECONDS));

        // Forty-eight zero bytes, which by the test's name lack the packet magic, make the session
        // close.
        bus.peerSendsRaw(session.getChannelId(), new byte[48]);
        assertSame(session, owner.closed.poll(5, TimeUnit.SECONDS));
        assertNull(SessionManager.getInstance().getSession(session.getChannelId()));
        // Nothing from the rejected packet reaches the Owner.
        assertTrue(owner.commands.isEmpty());
    }

    @Test
    public void peerGoingOfflineClosesItsSessionWithRouteError() throws Exception {
        SessionImpl session = open("peer-stub", new int[1]);
        bus.peerGoesOffline("peer-stub");
        assertSame(session, owner.closed.poll(5, TimeUnit.SECONDS));
        // The session keeps the error code set when its peer went offline.
        assertEquals(710000, session.getErrorCode());
        assertNull(SessionManager.getInstance().getSession(session.getChannelId()));
    }

    @Test
    public void sheerChannelOpenedByPeerTakesBytesAndClosesWhenPeerCloses() throws Exception {
        // The peer, not the app, opens this channel, so no open() call is made and the session
        // appears only on the bus's notice.
        bus.addPeer(new DdmpDataBusService.Peer("peer-sheer", DdmpDataBusService.Kind.SILENT, "HONOR Watch", "9.0.0"));
        long channelId = bus.peerOpensSheerChannel("peer-sheer");
        // Polls until the session is registered, because it is created off the test thread.
        StandIns.await(() -> SessionManager.getInstance().getSession(channelId) != null);
        SessionImpl session = SessionManager.getInstance().getSession(channelId);
        assertEquals("peer-sheer", session.getPeerDeviceId());
        assertTrue(session.isAlive());

        // the bytes go to the session, which keeps its channel
        bus.peerSendsSheerData(channelId, "sheer".getBytes(StandardCharsets.UTF_8));
        // Lets the bus finish delivering before the channel state is checked.
        bus.drain();
        assertTrue(session.isAlive());
        assertTrue(bus.isOpen(channelId));

        bus.peerClosesChannel(channelId, 13);
        // the channel's id goes only once the bus has closed it at the app's call
        StandIns.await(() -> session.getChannelId() == -1);
        assertEquals(-1, session.getChannelId());
        assertNull(SessionManager.getInstance().getSession(channelId));
        assertFalse(session.isAlive());
    }

    @Test
    public void fileChannelSessionOpensAndClosesFromEitherEnd() throws Exception {
        bus.addPeer(new DdmpDataBusService.Peer("peer-file", DdmpDataBusService.Kind.FILE, "HONOR Laptop", "9.0.0"));
        SessionImpl session = open("peer-file", new int[1]);
        assertSame(session, owner.opened.poll(5, TimeUnit.SECONDS));
        assertEquals("peer-file", session.getPeerDeviceId());
        long channelId = session.getChannelId();
        // Peer-side close with reason 9; the session then carries 720000 as its error code.
        bus.peerClosesChannel(channelId, 9);
        assertSame(session, owner.closed.poll(5, TimeUnit.SECONDS));
        assertEquals(720000, session.getErrorCode());
        assertNull(SessionManager.getInstance().getSession(channelId));

        // a file channel counts as ready: the app's close goes to the bus alone
        SessionImpl second = open("peer-file", new int[1]);
        long secondId = second.getChannelId();
        assertTrue(bus.isOpen(secondId));
        close(second);
        assertFalse(bus.isOpen(secondId));
    }

    @Test
    public void fileTransactionsOnAFileChannelAnswer() throws Exception {
        bus.addPeer(new DdmpDataBusService.Peer("peer-file", DdmpDataBusService.Kind.FILE, "HONOR Laptop", "9.0.0"));
        SessionImpl session = open("peer-file", new int[1]);
        // Calls the channel listener's binder directly with raw transaction codes, as the bus
        // would.
        IBinder listener = NearbyInterface.getInstance().getChannelListener().asBinder();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(IChannelListener.DESCRIPTOR);
        // Code 20 with only the token answers PRIVATE_DIR.
        listener.transact(20, data, reply, 0);
        // Rewinds the reply so reading starts at its exception header.
        reply.setDataPosition(0);
        reply.readException();
        assertEquals("PRIVATE_DIR", reply.readString());

        // Empties both parcels so they can be reused for the second transaction.
        data.setDataSize(0);
        reply.setDataSize(0);
        data.writeInterfaceToken(IChannelListener.DESCRIPTOR);
        data.writeLong(session.getChannelId());
        data.writeString("notes.txt");
        // Code 25 takes the channel id and a file name; for notes.txt the answer is an empty
        // string.
        listener.transact(25, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        assertEquals("", reply.readString());
    }

    @Test
    public void directChannelWritesCommandsThroughItsDescriptorAndCloses() throws Exception {
        DdmpDataBusService.Peer peer = new DdmpDataBusService.Peer("peer-direct", DdmpDataBusService.Kind.DIRECT,
                "HONOR Car", "9.0.0");
        BlockingQueue<Long> links = new LinkedBlockingQueue<>();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Records the link each command came on and its text minus the last 16 bytes.
        peer.onCommand = (link, command) -> {
            links.add(link);
            received.add(new String(command, 0, command.length - 16, StandardCharsets.UTF_8));
        };
        bus.addPeer(peer);
        SessionImpl session = open("peer-direct", new int[1]);
        assertSame(session, owner.opened.poll(5, TimeUnit.SECONDS));
        assertEquals("peer-direct", session.getPeerDeviceId());

        // The command goes through the direct channel's descriptor and reaches the peer with its
        // text intact.
        assertEquals(0, session.sendCommand("{\"CMD_TYPE\":4}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("{\"CMD_TYPE\":4}", received.poll(5, TimeUnit.SECONDS));

        long channelId = session.getChannelId();
        close(session);
        assertSame(session, owner.closed.poll(5, TimeUnit.SECONDS));
        assertNull(SessionManager.getInstance().getSession(channelId));
        // The link the peer received commands on must be closed once the session closes.
        assertFalse(bus.isOpen(links.poll()));
    }

    @Test
    public void failedOrTimedOutOpenReportsItsErrorCode() throws Exception {
        int[] errCode = new int[1];
        // An unknown peer fails at once with null and error code 600005.
        assertNull(open("peer-unknown", errCode));
        assertEquals(600005, errCode[0]);

        AtomicReference<SessionImpl> result = new AtomicReference<>();
        Thread opener = new Thread(() -> {
            result.set(SessionFacade.openSession("peer-silent", new SessionAttribute()));
            errCode[0] = ThreadIdHolder.currentId.get();
        });
        opener.start();
        // Busy-waits until the opener is parked in its timed wait, so the clock advances while the
        // open is waiting.
        while (opener.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(10);
        }
        // the open waits 20 s of the device's clock for the bus's answer
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        // Wakes the opener from its wait; it then returns null with 600010.
        opener.interrupt();
        opener.join(5000);
        assertNull(result.get());
        assertEquals(600010, errCode[0]);
        // A failed open never reaches the Owner.
        assertTrue(owner.opened.isEmpty());
    }
}
