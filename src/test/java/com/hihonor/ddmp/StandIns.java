package com.hihonor.ddmp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;

import app.channel.IDataBus;

import com.android.server.NetworkManagementService;
import com.hihonor.controlcenter.superdevice.ControlCenterProvider;
import com.hihonor.ddmp.shadows.ShadowDataMessageService;
import com.hihonor.ddmp.shadows.ShadowFileSync;
import com.hihonor.distributedgw.DistributedGatewayService;
import com.hihonor.iconnect.DeviceManagerStandIn;
import com.hihonor.nearby.DdmpDataBusService;
import com.hihonor.nearby.DeviceMonitorService;
import com.hihonor.systemserver.networksharing.InfoQueryProvider;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import standin.TargetAppDdmpProvider;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowUserManager;

/**
 * Installs the stand-ins of stubs/ into Robolectric (package-manager entries, service bindings,
 * system services, content providers). The launcher and the tests share it.
 */
public final class StandIns {
    /** The control center's provider, installed by installControlCenter. */
    public static ControlCenterProvider controlCenter;

    /** The device-manager service that installDeviceManager put in place. */
    public static DeviceManagerStandIn deviceManager;

    /** The peer device whose app database is synced. */
    public static final String SYNC_PEER = "tablet0002";

    /** A Windows peer device. */
    public static final String WINDOWS_PEER = "laptop0004";

    /** The app on the peer whose database is synced. */
    public static final String SYNC_APP = "com.example.notes";

    /** The synced database. */
    public static final String SYNC_DB = "notes.db";
    /** The target app's database SYNC_DB, as its provider serves it. */
    public static final String SYNC_URI = "content://" + SYNC_APP + ".ddmp/" + SYNC_DB;

    private StandIns() {
    }

    public static void install(Application app) {
        installDeviceManager(app);
        installControlCenter(app);
        installDataBus(app);
        installFileService(app);
        installNetworkSynergy(app);
        installDataSync(app);
    }

    /**
     * The control center: system app com.hihonor.controlcenter with its provider, and a table of
     * services running on two peer devices.
     */
    public static void installControlCenter(Application app) {
        controlCenter = installProvider(app, ControlCenterProvider.PACKAGE, ApplicationInfo.FLAG_SYSTEM,
                ControlCenterProvider.AUTHORITY, ControlCenterProvider.class);
        controlCenter.addRunningService("peer-tablet-0001", "Multi-screen collaboration", "Tablet", 0);
        controlCenter.addRunningService("peer-tablet-0001", "Audio relay", "Tablet", 1);
        controlCenter.addRunningService("peer-laptop-0002", "File sharing", "Laptop", 0);
    }

    /** Installs the app packageName (with the given ApplicationInfo flags) holding an exported provider, and creates it. */
    private static <T extends ContentProvider> T installProvider(Application app, String packageName, int flags,
            String authority, Class<T> providerClass) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.flags = flags;
        appInfo.enabled = true;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.name = providerClass.getName();
        provider.packageName = packageName;
        provider.applicationInfo = appInfo;
        provider.exported = true;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = appInfo;
        pkg.providers = new ProviderInfo[] {provider};
        shadowOf(app.getPackageManager()).installPackage(pkg);
        return Robolectric.buildContentProvider(providerClass).create(provider).get();
    }

    /**
     * The device-manager service of com.hihonor.iconnect: resolvable by its action, bound to a
     * table of this phone and two peers (one offline), with the user unlocked.
     */
    public static void installDeviceManager(Application app) {
        ComponentName component = new ComponentName(DeviceManagerStandIn.PACKAGE,
                DeviceManagerStandIn.PACKAGE + ".DeviceManagerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter(DeviceManagerStandIn.ACTION));
        deviceManager = new DeviceManagerStandIn(
                new DeviceManagerStandIn.Entry("phone0001", "udidphone0001", "cloudphone", "My phone", "P001", 0,
                        "Phone", "10.0.0.100", "MagicOS 9.0").property("battery", "level", 80),
                new DeviceManagerStandIn.Entry("tablet0002", "udidtablet0002", "cloudtablet", "Study tablet", "T002", 0,
                        "Tablet", "9.1.0.120", "MagicOS 8.0").property("screen", "brightness", 40),
                new DeviceManagerStandIn.Entry("watch0003", "udidwatch0003", "cloudwatch", "Watch", "W003", 2,
                        "Watch", "5.0.0.30", "LiteOS 5"));
        deviceManager.entry("watch0003").online = false;
        shadowOf(app).setComponentNameAndServiceForBindService(component, deviceManager);
        shadowOf(app.getSystemService(UserManager.class)).setUserState(
                UserHandle.getUserHandleForUid(Process.myUid()), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
    }

    /**
     * The nearby data bus as system service DdmpDataBusService, with four peers (one for each way
     * the bus opens a channel), and nearby's DeviceMonitorService answering from the same peers.
     */
    public static void installDataBus(Application app) {
        DdmpDataBusService bus = new DdmpDataBusService();
        bus.addPeer(new DdmpDataBusService.Peer("peer-stub", DdmpDataBusService.Kind.STUB, "HONOR Pad", "9.0.0"));
        bus.addPeer(new DdmpDataBusService.Peer("peer-sliced", DdmpDataBusService.Kind.STUB_SLICED, "HONOR PC", "9.0.0"));
        bus.addPeer(new DdmpDataBusService.Peer("peer-nstackx", DdmpDataBusService.Kind.NSTACKX, "HONOR Phone", "9.0.0"));
        bus.addPeer(new DdmpDataBusService.Peer("peer-silent", DdmpDataBusService.Kind.SILENT, "HONOR TV", "9.0.0"));
        addSystemService(DdmpDataBusService.NAME, IDataBus.class, IDataBus.DESCRIPTOR, bus);
        Intent monitor = new Intent("com.hihonor.hwddmp.DeviceMonitorService").setPackage("com.hihonor.nearby");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(monitor,
                new ComponentName("com.hihonor.nearby", "com.hihonor.nearby.DeviceMonitorService"),
                new DeviceMonitorService(bus));
    }

    /**
     * Registers a system service for ServiceManager.getService. Robolectric's addService keeps
     * nothing, so the entry goes into its service table: getService then returns a binder whose
     * queryLocalInterface(descriptor) is the service.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void addSystemService(String name, Class<? extends IInterface> type, String descriptor,
            IInterface service) {
        try {
            Field table = ShadowServiceManager.class.getDeclaredField("binderServices");
            table.setAccessible(true);
            Class<?> entry = Class.forName(ShadowServiceManager.class.getName() + "$BinderService");
            Class binderType = Class.forName(ShadowServiceManager.class.getName() + "$BinderType");
            Constructor<?> create = entry.getDeclaredConstructor(Class.class, String.class, binderType, Object.class);
            create.setAccessible(true);
            ((Map<String, Object>) table.get(null)).put(name,
                    create.newInstance(type, descriptor, Enum.valueOf(binderType, "CONCRETE"), service));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Node id of the peer device that installFileService lays out. */
    public static final String PEER = "9f2c4e6a8b0d1f3a5c7e9b1d3f5a7c9e0b2d4f6a8c0e2a4c6e8a0c2e4a6c8e0f";

    /** The client app of the file service that the launcher and the tests play. */
    public static final String FILE_CLIENT = "com.example.gallery";

    /**
     * The file service's peer device, as folders under this app's files dir (see ShadowFileSync):
     * volumes DCIM and Documents with a file in each, and a file its file server shares with
     * FILE_CLIENT.
     */
    public static void installFileService(Application app) {
        BOUND.clear();
        File volumes = ShadowFileSync.peerVolumes(PEER);
        File shared = ShadowFileSync.peerFileServer(PEER, FILE_CLIENT);
        try {
            new File(volumes, "DCIM").mkdirs();
            Files.write(new File(volumes, "DCIM/photo1.jpg").toPath(), "JPEG photo from the peer".getBytes());
            new File(volumes, "Documents").mkdirs();
            Files.write(new File(volumes, "Documents/readme.txt").toPath(), "Readme on the peer".getBytes());
            shared.mkdirs();
            Files.write(new File(shared, "notes.txt").toPath(), "Notes shared by the peer".getBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** This app's services that ClientApps have bound, by component. */
    private static final Map<ComponentName, BoundService> BOUND = new HashMap<>();

    /** A service of this app created for its first client and destroyed after its last. */
    private static final class BoundService {
        final ServiceController<? extends Service> controller;
        final Intent intent;
        final IBinder binder;
        final List<ServiceConnection> connections = new ArrayList<>();

        BoundService(Intent intent) {
            this.intent = intent;
            try {
                controller = Robolectric.buildService(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            binder = controller.get().onBind(intent);
        }
    }

    /**
     * Another app on this phone, in its own process: a context under its own package, uid and
     * pid. Binding one of this app's services creates it through Robolectric for the first client
     * and unbinds and destroys it after the last, as a device does; the client gets the service's
     * binder as a binder of another process: every call goes through transact, with the client's
     * uid and pid as the calling identity.
     */
    public static final class ClientApp extends ContextWrapper {
        private final String packageName;
        private final int uid;
        private final int pid;

        public ClientApp(Application app, String packageName, int uid, int pid) {
            super(app);
            this.packageName = packageName;
            this.uid = uid;
            this.pid = pid;
            shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
            shadowOf(app.getPackageManager()).setNameForUid(uid, packageName);
        }

        /** Gives this app a permission, as the system does for a system or signature app. */
        public ClientApp grant(String permission) {
            shadowOf((Application) getBaseContext()).grantPermissions(pid, uid, permission);
            return this;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }

        @Override
        public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
            ComponentName name = intent.getComponent();
            if (name == null || !name.getPackageName().equals(getBaseContext().getPackageName())) {
                return super.bindService(intent, conn, flags);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                BoundService bound = BOUND.computeIfAbsent(name, component -> new BoundService(intent));
                bound.connections.add(conn);
                conn.onServiceConnected(name, bound.binder == null ? null : new OtherProcess(bound.binder, uid, pid));
            });
            return true;
        }

        @Override
        public void unbindService(ServiceConnection conn) {
            for (BoundService bound : new ArrayList<>(BOUND.values())) {
                if (bound.connections.remove(conn) && bound.connections.isEmpty()) {
                    BOUND.remove(bound.intent.getComponent());
                    bound.controller.get().onUnbind(bound.intent);
                    bound.controller.destroy();
                    return;
                }
            }
        }
    }

    /** A service's binder as another process holds it: no local interface, calls by transact. */
    private static final class OtherProcess extends Binder {
        private final IBinder service;
        private final int uid;
        private final int pid;

        OtherProcess(IBinder service, int uid, int pid) {
            this.service = service;
            this.uid = uid;
            this.pid = pid;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ShadowBinder.CallingIdentity caller = ShadowBinder.setCallingIdentityForCurrentThread(
                    ShadowBinder.CallingIdentity.newBuilder().setUid(uid).setPid(pid).build());
            try {
                return service.transact(code, data, reply, flags);
            } finally {
                ShadowBinder.setCallingIdentityForCurrentThread(caller);
            }
        }
    }
    /**
     * Network synergy: the nearby app (version and signing certificate that the whitelist asset
     * lists), the distributed gateway (internet on wlan0), network_management and the
     * cellular-cost provider.
     */
    public static void installNetworkSynergy(Application app) {
        PackageInfo nearby = new PackageInfo();
        nearby.packageName = "com.hihonor.nearby";
        nearby.versionName = "14.0.100.1200";
        nearby.signatures = new Signature[] {
            new Signature("com.hihonor.nearby stand-in signing certificate".getBytes(StandardCharsets.UTF_8))};
        shadowOf(app.getPackageManager()).installPackage(nearby);
        addSystemBinder(DistributedGatewayService.SERVICE_NAME, new DistributedGatewayService(app, "wlan0"));
        addSystemBinder(NetworkManagementService.SERVICE_NAME, new NetworkManagementService());
        Robolectric.setupContentProvider(InfoQueryProvider.class, InfoQueryProvider.AUTHORITY);
    }

    /** Runs the call on a worker thread, as binder threads and the native layer call; its exception is thrown here. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        } finally {
            worker.shutdown();
        }
    }

    /** Waits up to 5 s for what another thread does, and fails if it was not done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Registers a system service that is called through its binder (transaction codes, or its own
     * Stub): ServiceManager.getService returns that binder itself.
     */
    @SuppressWarnings("rawtypes")
    public static void addSystemBinder(String name, Binder binder) {
        addSystemService(name, IInterface.class, name, () -> binder);
        try {
            Field table = ShadowServiceManager.class.getDeclaredField("binderServices");
            table.setAccessible(true);
            Object entry = ((Map) table.get(null)).get(name);
            Field cached = entry.getClass().getDeclaredField("cachedBinder");
            cached.setAccessible(true);
            cached.set(entry, binder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Data sync: the peer devices of the native-layer stand-in (a tablet with a file or two, a
     * Windows laptop), and on the peer the target app SYNC_APP with its SYNC_APP.ddmp provider and
     * one note in its database SYNC_DB.
     */
    public static void installDataSync(Application app) {
        ShadowDataMessageService.addPeer(SYNC_PEER, "");
        ShadowDataMessageService.addPeer(WINDOWS_PEER, "S-1-5-21-3623811015-3361044348-30300820-1013");
        File documents = new File(ShadowDataMessageService.peerFolder(app, SYNC_PEER), "Documents");
        documents.mkdirs();
        try {
            Files.write(new File(documents, "plan.txt").toPath(), "Week plan".getBytes(StandardCharsets.UTF_8));
            Files.write(new File(documents, "photo.jpg").toPath(), new byte[2048]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new File(documents, "plan.txt").setLastModified(1700000000000L);
        new File(documents, "photo.jpg").setLastModified(1700000500000L);
        installProvider(app, SYNC_APP, 0, SYNC_APP + ".ddmp", TargetAppDdmpProvider.class);
        ContentValues note = new ContentValues();
        note.put("text", "Buy milk");
        app.getContentResolver().insert(Uri.parse(SYNC_URI), note);
    }
}
