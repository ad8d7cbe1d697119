package app.channel.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.ServiceManager;

import app.channel.IDataBus;

import callback2.DeviceManager;

import com.hihonor.ddmp.StandIns;
import com.hihonor.hwddmp.servicebus.SessionAttribute;
import com.hihonor.nearby.DdmpDataBusService;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tracing.ThreadIdHolder;

@RunWith(RobolectricTestRunner.class)
public class SessionFacadeTest {
    /** The owner of the session server, as the app's owner would be: it records what it is told. */
    static final class Owner implements SessionCallback {
        final BlockingQueue<SessionImpl> opened = new LinkedBlockingQueue<>();
        final BlockingQueue<SessionImpl> closed = new LinkedBlockingQueue<>();
        final BlockingQueue<String> commands = new LinkedBlockingQueue<>();

        @Override
        public void onSessionOpened(SessionImpl session) {
            opened.add(session);
        }

        @Override
        public void onSessionClosed(SessionImpl session) {
            closed.add(session);
        }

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
            commands.add(new String(command, StandardCharsets.UTF_8));
        }
    }

    private final Owner owner = new Owner();
    private DdmpDataBusService bus;

    @Before
    public void setUp() {
        // The bus client and the session table are process singletons; each test starts a process.
        NearbyInterface.instance = null;
        SessionManager.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
        bus = (DdmpDataBusService) ServiceManager.getService(DdmpDataBusService.NAME)
                .queryLocalInterface(IDataBus.DESCRIPTOR);
        assertEquals(0, SessionFacade.createSessionServer(owner));
    }

    /** Opens a session off the main thread, as callers must; returns it and the thread's error. */
    private static SessionImpl open(String peer, int[] errCode) throws InterruptedException {
        AtomicReference<SessionImpl> result = new AtomicReference<>();
        Thread opener = new Thread(() -> {
            result.set(SessionFacade.openSession(peer, new SessionAttribute()));
            Integer code = ThreadIdHolder.currentId.get();
            errCode[0] = code == null ? 0 : code;
        });
        opener.start();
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
        SessionImpl session = open("peer-stub", new int[1]);
        assertNotNull(session);
        assertSame(session, owner.opened.poll(5, TimeUnit.SECONDS));
        assertEquals("peer-stub", session.getPeerDeviceId());
        assertTrue(session.isAlive());

        String command = "{\"CMD_TYPE\":1,\"VERSION\":3}";
        assertEquals(0, session.sendCommand(command.getBytes(StandardCharsets.UTF_8)));
        assertEquals(command, owner.commands.poll(5, TimeUnit.SECONDS));

        DeviceManager deviceManager = new DeviceManager(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().bindService(new Intent("com.hihonor.hwddmp.DeviceMonitorService")
                .setPackage("com.hihonor.nearby"), deviceManager.serviceConnection, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("{\"PRODUCT_NAME\":\"HONOR Pad\"}",
                deviceManager.getNodeExtInfo("peer-stub", "{\"PRODUCT_NAME\":\"\"}"));

        long channelId = session.getChannelId();
        close(session);
        assertSame(session, owner.closed.poll(5, TimeUnit.SECONDS));
        assertFalse(bus.isOpen(channelId));
        assertNull(SessionManager.getInstance().getSession(channelId));
    }
}
