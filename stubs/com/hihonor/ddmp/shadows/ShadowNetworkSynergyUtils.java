/*
 * Stand-in for the device's Wi-Fi P2P network interface, which this machine lacks:
 * NetworkSynergyUtils.findP2pInterface is the code's one contact with it. On a device the P2P
 * group's interface ("p2p-wlan0-0") carries the addresses of the Wi-Fi Direct group,
 * 192.168.49.0/24, which is where the data-bus stand-in puts its sessions; any other address is
 * on no P2P interface.
 */
package com.hihonor.ddmp.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "app.quavovik.NetworkSynergyUtils")
public class ShadowNetworkSynergyUtils {
    public static final String P2P_INTERFACE = "p2p-wlan0-0";
    public static final String P2P_SUBNET = "192.168.49.";

    @Implementation
    protected static String findP2pInterface(String ip) {
        if (ip == null || !ip.startsWith(P2P_SUBNET)) {
            return null;
        }
        return P2P_INTERFACE;
    }
}
