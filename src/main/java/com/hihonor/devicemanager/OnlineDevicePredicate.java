/*
 * Accepts a device only when it is non-null and its onlineStatus is Online, so null entries are
 * rejected instead of throwing.
 */
package com.hihonor.devicemanager;

import java.util.function.Predicate;

/**
 * Matches devices that are online.
 */
public final class OnlineDevicePredicate implements Predicate<Device> {
    @Override
    public final boolean test(Device device) {
        return device != null && device.onlineStatus == OnlineStatus.Online;
    }
}
