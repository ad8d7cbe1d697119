package com.hihonor.devicemanager;

import java.util.function.Predicate;

/**
 * Matches devices that are online.
 */
public final class OnlineDevicePredicate implements Predicate {
    @Override
    public final boolean test(Object o) {
        Device device = (Device) o;
        // A null entry counts as offline instead of throwing.
        return device != null && device.onlineStatus == OnlineStatus.Online;
    }
}
