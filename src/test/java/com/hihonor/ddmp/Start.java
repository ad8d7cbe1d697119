/*
 * Boots the app under Robolectric and brings up each subsystem in turn: device manager, control
 * center, data bus, network synergy, business config with DFX reporting, communicator, data sync
 * and file service. start installs StandIns first, because every step reaches packages, bindings,
 * system services or providers registered there. Each step builds a client, calls the component,
 * idles the loopers that carry its posted work and prints one summary line. Steps share
 * process-wide static state such as ControlCenterClient, StandIns fields and the main looper. Any
 * exception ends start, so the steps after it do not run.
 */
package com.hihonor.ddmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.ServiceManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import app.channel.listener.SessionFacade;
import app.channel.listener.SessionFacadeTest;
import app.channel.listener.SessionImpl;

import com.android.server.NetworkManagementService;
import com.hihonor.android.app.HiView;
import com.hihonor.controlcenter_aar.NorteNexService;
import com.hihonor.controlcenter_aar.NorteNexServiceTest;
import com.hihonor.ddmp.common.BusinessConfig;
import com.hihonor.ddmp.communication.Communicator;
import com.hihonor.ddmp.communication.CommunicatorTest;
import com.hihonor.ddmp.data.DataSyncService;
import com.hihonor.ddmp.data.DataSyncServiceTest;
import com.hihonor.ddmp.data.IDataSyncService;
import com.hihonor.ddmp.data.entity.ServiceMessage;
import com.hihonor.ddmp.data.notification.MetaDataChangeNotification;
import com.hihonor.ddmp.dfx.DBFaultInfo;
import com.hihonor.ddmp.dfx.DFXReporter;
import com.hihonor.ddmp.file.FileLake;
import com.hihonor.ddmp.file.FileOcean;
import com.hihonor.ddmp.file.entity.ErrorCode;
import com.hihonor.ddmp.file.entity.FSType;
import com.hihonor.devicemanager.Device;
import com.hihonor.devicemanager.DeviceFilter;
import com.hihonor.devicemanager.DeviceManagerClient;
import com.hihonor.devicemanager.GetDevicesTask;
import com.hihonor.hwddmp.servicebus.SessionAttribute;
import com.hihonor.nearby.SynergyPeer;
import com.hihonor.networksynergy.SynergyApp;

import nortenex.client.ControlCenterClient;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import fileservice.InitCallback;

/**
 * The app's start: Robolectric creates the application from the manifest, the stand-ins are
 * installed, and each component that comes up prints one line. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This must come before every step, because their bindings, system services and providers
        // only resolve once it has run.
        StandIns.install(app);
        System.out.println("app: " + app.getClass().getName() + " started as " + app.getPackageName());
        // WorkManager initializes from the application's configuration provider; AppTest checks
        // the same two values.
        Configuration config = WorkManager.getInstance(app).getConfiguration();
        System.out.println("WorkManager: minimum logging level " + config.getMinimumLoggingLevel()
            + ", start-up failures to " + config.getInitializationExceptionHandler().getClass().getName());
        startDeviceManager(app);
        startControlCenter(app);
        startDataBus();
        startNetworkSynergy();
        startBusinessConfigAndDfx(app);
        startCommunicator(app);
        startDataSync(app);
        startFileService(app);
    }

    /** The control center calls the app's provider, then NorteNexService's binder; the client asks it back. */
    private static void startControlCenter(Application app) throws Exception {
        // The lambda accepts every disconnect command it is given.
        ControlCenterClient.initialize(app, new String[] {"DccDFS"}, cmd -> true);
        // Waits for an empty task on the executor, so work that initialize queued there gets its
        // turn before the query below.
        ControlCenterClient.executor.submit(() -> { }).get();
        // installControlCenter registered two running services for peer-tablet-0001, so the
        // printed count is expected to be 2.
        System.out.println("ControlCenterClient: initialized " + ControlCenterClient.initialized
            + ", control center process started " + StandIns.controlCenter.isProcessStarted()
            + ", services on peer-tablet-0001: " + ControlCenterClient.queryRunningServices(app,
            new ArrayList<>(Arrays.asList("peer-tablet-0001"))).size());
        Bundle command = new Bundle();
        command.putString("method", "callInnerBusiness");
        command.putString("CallBusinessMessage", "{}");
        // The same provider call as ControlCenterAARProviderTest, this time with "{}" as the
        // CallBusinessMessage payload.
        Bundle res = app.getContentResolver().call(Uri.parse("content://com.hihonor.ddmp.controlcenter_aar"),
            "callInnerBusiness", null, command);
        System.out.println("ControlCenterAARProvider: call answered " + res.getString("dccResult"));
        // Builds a separate NorteNexService and sends its binder the same bundle through
        // executeCommand; the line prints whether the result was nonzero.
        IBinder binder = Robolectric.buildService(NorteNexService.class).create().get().onBind(new Intent());
        System.out.println("NorteNexService: binder " + binder.getInterfaceDescriptor()
            + ", callInnerBusiness result " + (NorteNexServiceTest.executeCommand(binder, command) != 0));
    }

    private void startDeviceManager(Application app) throws Exception {
        DeviceManagerClient client = new DeviceManagerClient(app);
        CountDownLatch connected = new CountDownLatch(1);
        client.connect(new DeviceManagerClient.ConnectedListener() {
            @Override
            public void onConnected() {
                connected.countDown();
            }

            @Override
            public void onDisconnect() {
            }
        }, null);
        // The connect work is posted to the main looper, and idling it runs the bind and
        // onConnected. The await after this returns false after 5 s instead of failing, and that
        // false is printed.
        shadowOf(Looper.getMainLooper()).idle();
        boolean isConnected = connected.await(5, TimeUnit.SECONDS);
        StringBuilder seen = new StringBuilder();
        // Runs GetDevicesTask with an empty DeviceFilter under the client's read lock and casts
        // the untyped result to a collection of devices.
        for (Device device : (Collection<Device>) client.callWithReadLock(new GetDevicesTask(client, new DeviceFilter()))) {
            seen.append(' ').append(device.deviceName).append(" (").append(device.onlineStatus).append(')');
        }
        System.out.println("DeviceManagerClient: connected " + isConnected + " (service version "
            + client.serviceVersion + "), local device " + client.getDevice().deviceName + ", devices:" + seen);
    }

    /** Opens a session to the data-bus stand-in's peer, sends a command, prints the answer, closes. */
    private static void startDataBus() {
        // The owner collects commands that arrive at the session server; the poll below takes one
        // of them as the answer.
        SessionFacadeTest.Owner owner = new SessionFacadeTest.Owner();
        int server = SessionFacade.createSessionServer(owner);
        // The session work runs on its own thread. The main thread waits at most 10 s for it and
        // then moves on, so a slow session can print after later steps or not at all.
        Thread caller = new Thread(() -> {
            SessionImpl session = SessionFacade.openSession("peer-stub", new SessionAttribute());
            int sent = session.sendCommand("{\"CMD_TYPE\":1}".getBytes(StandardCharsets.UTF_8));
            String answer;
            try {
                // Waits up to 5 s for an incoming command. If none arrives, or the wait is
                // interrupted, answer is null.
                answer = owner.commands.poll(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                answer = null;
            }
            long channelId = session.getChannelId();
            // After closing, isAlive should be false, so "closed" prints true.
            SessionFacade.closeSession(session);
            System.out.println("data bus: session server " + server + ", session to " + session.getPeerDeviceId()
                + " on channel " + channelId + ", sent " + sent + ", answer " + answer
                + ", closed " + !session.isAlive());
        });
        caller.start();
        try {
            caller.join(10000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared when it threw.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * NetworkSynergyService: borrows the stand-in peer's network as the client, then shares this
     * phone's network with the peer as the server.
     */
    private static void startNetworkSynergy() throws Exception {
        // Transaction codes below are written as offsets from FIRST_CALL_TRANSACTION. With a
        // generated stub, first + n is the method declared at index n.
        int first = IBinder.FIRST_CALL_TRANSACTION;
        IBinder manager = SynergyApp.bindService();
        IBinder client = SynergyApp.getService(manager, "INetworkSynergyClient");
        SynergyPeer sharingPeer = new SynergyPeer(SynergyApp.bus(), "peer-stub", true);
        // 3 * 1048576L is 3 MiB (3145728 bytes) and 5 * 1048576L is 5 MiB (5242880 bytes).
        sharingPeer.forward(3 * 1048576L, 5 * 1048576L);
        SynergyApp.Listener clientEvents = new SynergyApp.Listener();
        SynergyApp.call(client, SynergyApp.CLIENT, first, "hotspot", clientEvents);
        SynergyApp.call(client, SynergyApp.CLIENT, first + 1, "hotspot", 1, "peer-stub", 3);
        // Reads the next three client events in the order they came.
        String connected = clientEvents.next() + ", " + clientEvents.next() + ", " + clientEvents.next();
        String flow = SynergyApp.call(client, SynergyApp.CLIENT, first + 4).readString();
        int wifi = SynergyApp.callInt(client, SynergyApp.CLIENT, first + 11, 1);
        SynergyApp.call(client, SynergyApp.CLIENT, first + 2);
        // Moves the Robolectric clock forward 100 ms before the fourth client event is read, so
        // work due within that time on this clock comes due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        System.out.println("NetworkSynergyService: version " + SynergyApp.callInt(manager, SynergyApp.MANAGER, first + 1)
            + "; client events " + connected + ", peer's flow " + flow + " (Wi-Fi " + wifi + " MiB), disconnected: "
            + clientEvents.next());

        IBinder server = SynergyApp.getService(manager, "INetworkSynergyServer");
        SynergyApp.Listener serverEvents = new SynergyApp.Listener();
        SynergyApp.call(server, SynergyApp.SERVER, first, "hotspot", serverEvents);
        SynergyPeer borrowingPeer = new SynergyPeer(SynergyApp.bus(), "peer-stub", false);
        borrowingPeer.connect(false);
        String shared = serverEvents.next();
        String result = borrowingPeer.next() + ", " + borrowingPeer.next();
        ((NetworkManagementService) ServiceManager.getService(NetworkManagementService.SERVICE_NAME))
            .count("192.168.49.2", 2500, 3 * 1048576L);
        int forwarded = 0;
        // Polls up to 50 rounds. Each round advances the clock 5 s and sleeps 100 ms of real time,
        // then asks first + 9. That is at most 250 s of clock time and about 5 s of wall time; if
        // the answer is still 0, 0 is printed rather than failing.
        for (int i = 0; i < 50 && forwarded == 0; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            Thread.sleep(100);
            forwarded = SynergyApp.callInt(server, SynergyApp.SERVER, first + 9, 0);
        }
        // An answer of 1 from first + 3 for "peer-stub" counts as sharing.
        boolean sharing = SynergyApp.callInt(server, SynergyApp.SERVER, first + 3, "peer-stub") == 1;
        SynergyApp.call(server, SynergyApp.SERVER, first + 1, "peer-stub");
        System.out.println("NetworkSynergyServer: peer got " + result + "; event " + shared + ", sharing "
            + sharing + ", forwarded " + forwarded + " MiB, peer told to stop: " + borrowingPeer.next());
    }

    private void startBusinessConfigAndDfx(Application app) {
        // init must come before getBusinesses, which lists whatever init loaded.
        BusinessConfig.getInstance().init(app);
        System.out.println("BusinessConfig: businesses " + BusinessConfig.getInstance().getBusinesses().stream()
            .map(b -> b.businessId + "/" + b.packageName).collect(Collectors.toList()));
        DFXReporter.start(app);
        DFXReporter.reportSyncDataBaseFault(new DBFaultInfo(372001001, 0));
        // The fault report is queued on DFXReporter's handler, so its looper is idled before stop;
        // otherwise HiView's list could still be empty.
        shadowOf(DFXReporter.HANDLER.getLooper()).idle();
        DFXReporter.stop();
        System.out.println("DFXReporter: HiView got " + HiView.getReported());
    }

    /** Communicator.init against the device-manager stand-in, then its identity queries. */
    private static void startCommunicator(Application app) throws Exception {
        // Connects Communicator to the device manager and returns whether it connected.
        boolean isConnected = CommunicatorTest.init(app);
        List<String> online = Communicator.GetOnlineDevices();
        System.out.println("Communicator: connected " + isConnected + ", local udid " + Communicator.GetLocalUdid()
            + ", online devices " + online + ", product info of " + online.get(0) + " "
            + Communicator.getDeviceProductInfo(online.get(0)));
        // Communicator is torn down once its queries are printed.
        Communicator.onDestroy();
    }

    /**
     * A client binds DataSyncService, watches the peer's notes database, asks for a sync and
     * prints what its watcher received.
     */
    private static void startDataSync(Application app) throws Exception {
        ServiceController<DataSyncService> controller = Robolectric.buildService(DataSyncService.class).create();
        // Wrapping the service's own binder in the AIDL Proxy marshals every call through
        // transact, as a client in another process would.
        IDataSyncService service = new IDataSyncService.Stub.Proxy(controller.get().onBind(new Intent()));
        // Lets work that the service posted during create and bind run before the watcher
        // registers.
        shadowOf(Looper.getMainLooper()).idle();
        DataSyncServiceTest.Watcher watcher = new DataSyncServiceTest.Watcher();
        service.watchMetaDataChange(DataSyncServiceTest.watchRequest(watcher, app.getPackageName()));
        service.requestSync(DataSyncServiceTest.syncRequest());
        shadowOf(Looper.getMainLooper()).idle();
        // The watcher's events arrive in this order: first a ServiceMessage carrying the service
        // version, then the business check.
        ServiceMessage version = (ServiceMessage) watcher.events.take();
        Object check = watcher.events.take();
        // nextChange(5) can return null, which prints as "nothing received".
        MetaDataChangeNotification change = watcher.nextChange(5);
        System.out.println("DataSyncService: service version " + version.simpleInt + ", business check " + check
            + ", sync of " + StandIns.SYNC_APP + "/" + StandIns.SYNC_DB + " from " + StandIns.SYNC_PEER + ": "
            + (change == null ? "nothing received" : "error code " + change.errorCode + ", backup "
            + change.mimeType + " of " + change.fileDescriptor.getStatSize() + " bytes"));
        // Only a change that arrived holds a backup descriptor that needs closing.
        if (change != null) {
            change.fileDescriptor.close();
        }
        // Destroys the service built above.
        controller.destroy();
    }

    /** A client app binds the file service through FileOcean, attaches a peer volume and opens a file on it. */
    private static void startFileService(Application app) throws Exception {
        // The client app runs as uid 10123 and pid 4321 with the signature-or-system permission.
        // Because it binds a service of this app, FileOcean gets a binder whose calls carry that
        // uid and pid as the calling identity.
        FileOcean ocean = new FileOcean(new StandIns.ClientApp(app, StandIns.FILE_CLIENT, 10123, 4321)
            .grant("hihonor.android.permission.HW_SIGNATURE_OR_SYSTEM"), "DccDFS");
        List<String> init = new ArrayList<>();
        ocean.init(new InitCallback() {
            @Override
            public void onSuccess() {
                init.add("success");
            }

            @Override
            public void onError(ErrorCode errorCode) {
                init.add(errorCode.toString());
            }
        });
        // ClientApp posts the bind to the main looper, so idling runs the bind, onServiceConnected
        // and the init callback.
        shadowOf(Looper.getMainLooper()).idle();
        // Attaches the peer's /data/peer/dcim at /DCIM as an RDFS volume, with null as the last
        // argument.
        ocean.attach(StandIns.PEER, "/data/peer/dcim", "/DCIM", FSType.RDFS, null);
        FileLake lake = ocean.getFileLake(StandIns.PEER, "/data/peer/dcim", "/DCIM");
        byte[] head = new byte[10];
        // Reads up to 10 bytes, and copyOf trims head to the count read. With the file
        // installFileService wrote, the head is "JPEG photo".
        try (FileInputStream in = new FileInputStream(ocean.openFile(StandIns.PEER, "photo1.jpg", 1))) {
            head = Arrays.copyOf(head, in.read(head));
        }
        System.out.println("DistributedFileService: FileOcean init " + init + ", attached lake " + lake.getName()
            + " at " + lake.getLocalPath() + " (id " + lake.getId().substring(0, 8) + "...), its photo1.jpg starts \""
            + new String(head) + "\"");
        ocean.deInit();
        // Runs whatever deInit left queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
