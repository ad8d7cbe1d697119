/*
 * Stand-in for the device's native library "communication" behind Communicator's native methods.
 * It keeps what the native layer is told: which devices are online, the last value of each
 * property change, and which remote services are bound, so nativeUnbindRemoteService answers from
 * whether that service was bound.
 */
package com.hihonor.ddmp.shadows;

import com.hihonor.ddmp.communication.Communicator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Implements(Communicator.class)
public class ShadowCommunicator {
    /** Answer of nativeUnbindRemoteService when that service was not bound. */
    public static final int ERR_NOT_BOUND = -1;

    private static final Set<String> ONLINE = ConcurrentHashMap.newKeySet();

    private static final Map<String, String> PROPERTIES = new ConcurrentHashMap<>();

    private static final Set<String> BOUND = ConcurrentHashMap.newKeySet();

    @Implementation
    protected static void nativeOnDeviceOnline(String udid) {
        ONLINE.add(udid);
    }

    @Implementation
    protected static void nativeOnDeviceOffline(String udid) {
        ONLINE.remove(udid);
    }

    @Implementation
    protected static void nativeOnPropertyChanged(String udid, String serviceId, String propertyId, String value) {
        PROPERTIES.put(udid + "/" + serviceId + "/" + propertyId, value);
    }

    @Implementation
    protected static int nativeUnbindRemoteService(String nodeId, String serviceName) {
        return BOUND.remove(nodeId + "/" + serviceName) ? 0 : ERR_NOT_BOUND;
    }

    /** The native layer binds a remote service (a peer's session to it). */
    public static void bindRemoteService(String nodeId, String serviceName) {
        BOUND.add(nodeId + "/" + serviceName);
    }

    /** The devices the native layer was told are online. */
    public static Set<String> getOnlineDevices() {
        return ONLINE;
    }

    /** Last value of each changed property, keyed "udid/serviceId/propertyId". */
    public static Map<String, String> getProperties() {
        return PROPERTIES;
    }

    @Resetter
    public static void reset() {
        ONLINE.clear();
        PROPERTIES.clear();
        BOUND.clear();
    }
}
