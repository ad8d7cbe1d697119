package com.hihonor.ddmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.hihonor.iconnect.DeviceManagerStandIn;

import org.robolectric.shadows.ShadowUserManager;

/**
 * Installs the stand-ins of stubs/ into Robolectric (package-manager entries, service bindings,
 * system services, content providers). The launcher and the tests share it.
 */
public final class StandIns {
    /** The device-manager service that installDeviceManager put in place. */
    public static DeviceManagerStandIn deviceManager;

    private StandIns() {
    }

    public static void install(Application app) {
        installDeviceManager(app);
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
}
