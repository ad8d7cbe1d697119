package com.hihonor.ddmp;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.ServiceManager;

import com.android.server.NetworkManagementService;
import com.hihonor.distributedgw.DistributedGatewayService;
import com.hihonor.systemserver.networksharing.InfoQueryProvider;

import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Installs the stand-ins of stubs/ into Robolectric (package-manager entries, service bindings,
 * system services, content providers). The launcher and the tests share it.
 */
public final class StandIns {
    private StandIns() {
    }

    public static void install(Application app) {
        installNetworkSynergy(app);
    }

    /**
     * Network synergy: the nearby app (version and signing certificate that the whitelist asset
     * lists), the distributed gateway (internet on wlan0), network_management and the
     * cellular-cost provider.
     */
    static void installNetworkSynergy(Application app) {
        PackageInfo nearby = new PackageInfo();
        nearby.packageName = "com.hihonor.nearby";
        nearby.versionName = "14.0.100.1200";
        nearby.signatures = new Signature[] {
            new Signature("com.hihonor.nearby stand-in signing certificate".getBytes(StandardCharsets.UTF_8))};
        Shadows.shadowOf(app.getPackageManager()).installPackage(nearby);
        ServiceManager.addService(DistributedGatewayService.SERVICE_NAME, new DistributedGatewayService(app, "wlan0"));
        ServiceManager.addService(NetworkManagementService.SERVICE_NAME, new NetworkManagementService());
        Robolectric.setupContentProvider(InfoQueryProvider.class, InfoQueryProvider.AUTHORITY);
    }
}
