/*
 * Stand-in for the device's per-interface byte counters (TrafficStats.getRxBytes/getTxBytes of an
 * interface name, which read the kernel's counters through the netstats service; under Robolectric
 * they throw "TrafficStats not initialized"). The one interface this machine lacks and the code
 * asks for is the Wi-Fi P2P interface of ShadowNetworkSynergyUtils: it counts what the P2P link
 * of the data-bus stand-in carried, the channels' bytes and the traffic a peer forwarded over it.
 * Any other interface is unknown. Registered in robolectric.properties after Robolectric's shadow,
 * which it extends.
 */
package com.hihonor.ddmp.shadows;

import android.net.TrafficStats;
import android.os.IBinder;
import android.os.ServiceManager;

import app.channel.IDataBus;

import com.hihonor.nearby.DdmpDataBusService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

@Implements(TrafficStats.class)
public class ShadowP2pTrafficStats extends ShadowTrafficStats {
    @Implementation
    protected static long getRxBytes(String iface) {
        return linkBytes(iface, true);
    }

    @Implementation
    protected static long getTxBytes(String iface) {
        return linkBytes(iface, false);
    }

    private static long linkBytes(String iface, boolean received) {
        IBinder bus = ServiceManager.getService(DdmpDataBusService.NAME);
        if (!ShadowNetworkSynergyUtils.P2P_INTERFACE.equals(iface) || bus == null) {
            return TrafficStats.UNSUPPORTED;
        }
        return ((DdmpDataBusService) bus.queryLocalInterface(IDataBus.DESCRIPTOR)).linkBytes(received);
    }
}
