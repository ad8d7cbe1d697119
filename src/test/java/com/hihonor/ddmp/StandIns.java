package com.hihonor.ddmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.hihonor.controlcenter.superdevice.ControlCenterProvider;

import org.robolectric.Robolectric;

/**
 * Installs the stand-ins of stubs/ into Robolectric (package-manager entries, service bindings,
 * system services, content providers). The launcher and the tests share it.
 */
public final class StandIns {
    /** The control center's provider, installed by installControlCenter. */
    public static ControlCenterProvider controlCenter;

    private StandIns() {
    }

    public static void install(Application app) {
        installControlCenter(app);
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
}
