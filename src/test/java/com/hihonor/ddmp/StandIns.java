package com.hihonor.ddmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.IInterface;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import app.channel.IDataBus;

import com.hihonor.controlcenter.superdevice.ControlCenterProvider;
import com.hihonor.iconnect.DeviceManagerStandIn;
import com.hihonor.nearby.DdmpDataBusService;
import com.hihonor.nearby.DeviceMonitorService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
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

    private StandIns() {
    }

    public static void install(Application app) {
        installDeviceManager(app);
        installControlCenter(app);
        installDataBus(app);
    }

    /**
     * The control center: system app com.hihonor.controlcenter with its provider, and a table of
     * services running on two peer devices.
     */
    public static void installControlCenter(Application app) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = ControlCenterProvider.PACKAGE;
        appInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        appInfo.enabled = true;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = ControlCenterProvider.AUTHORITY;
        provider.name = ControlCenterProvider.class.getName();
        provider.packageName = ControlCenterProvider.PACKAGE;
        provider.applicationInfo = appInfo;
        provider.exported = true;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = ControlCenterProvider.PACKAGE;
        pkg.applicationInfo = appInfo;
        pkg.providers = new ProviderInfo[] {provider};
        shadowOf(app.getPackageManager()).installPackage(pkg);
        controlCenter = Robolectric.buildContentProvider(ControlCenterProvider.class).create(provider).get();
        controlCenter.addRunningService("peer-tablet-0001", "Multi-screen collaboration", "Tablet", 0);
        controlCenter.addRunningService("peer-tablet-0001", "Audio relay", "Tablet", 1);
        controlCenter.addRunningService("peer-laptop-0002", "File sharing", "Laptop", 0);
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
}
