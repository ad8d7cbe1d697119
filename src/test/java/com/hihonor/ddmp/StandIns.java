package com.hihonor.ddmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.ServiceManager;

import com.android.server.NetworkManagementService;
import com.hihonor.controlcenter.superdevice.ControlCenterProvider;
import com.hihonor.distributedgw.DistributedGatewayService;
import com.hihonor.systemserver.networksharing.InfoQueryProvider;

import java.nio.charset.StandardCharsets;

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
        installNetworkSynergy(app);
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
        ServiceManager.addService(DistributedGatewayService.SERVICE_NAME, new DistributedGatewayService(app, "wlan0"));
        ServiceManager.addService(NetworkManagementService.SERVICE_NAME, new NetworkManagementService());
        Robolectric.setupContentProvider(InfoQueryProvider.class, InfoQueryProvider.AUTHORITY);
    }
}
