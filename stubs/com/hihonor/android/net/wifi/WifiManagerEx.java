/*
 * Stand-in for the platform's com.hihonor.android.net.wifi.WifiManagerEx (a system API no
 * registry serves): Wi-Fi low-latency mode. The device has no radio here; it reports success (0).
 */
package com.hihonor.android.net.wifi;

import android.content.Context;

public final class WifiManagerEx {
    private WifiManagerEx() {
    }

    public static int setWifiLowLatencyMode(Context context, boolean enable) {
        return 0;
    }
}
