package com.hihonor.ddmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IInterface;

import app.channel.IDataBus;

import com.hihonor.nearby.DdmpDataBusService;
import com.hihonor.nearby.DeviceMonitorService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * Installs the stand-ins of stubs/ into Robolectric (package-manager entries, service bindings,
 * system services, content providers). The launcher and the tests share it.
 */
public final class StandIns {
    private StandIns() {
    }

    public static void install(Application app) {
        installDataBus(app);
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
