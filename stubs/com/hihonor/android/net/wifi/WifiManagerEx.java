/*
 * Stand-in for the platform's com.hihonor.android.net.wifi.WifiManagerEx (a system API no
 * registry serves): Wi-Fi low-latency mode. Keeps the mode asked for and reports success (0).
 */
package com.hihonor.android.net.wifi;

import android.content.Context;

public final class WifiManagerEx {
    private static volatile boolean lowLatency;

    private WifiManagerEx() {
    }

    public static int setWifiLowLatencyMode(Context context, boolean enable) {
        lowLatency = enable;
        return 0;
    }

    public static boolean isWifiLowLatencyMode() {
        return lowLatency;
    }
}
