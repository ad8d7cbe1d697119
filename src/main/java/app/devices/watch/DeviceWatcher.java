/*
 * Fans out device-level notifications for one node to registered observer sets. An online status
 * change picks its observer set by match type from observersByMatchType, which the constructor
 * fills with the three match sets. Event and property changes arrive as maps and are routed per
 * key to a ServiceWatcher found in serviceWatchers or serviceWatchersByDevice. Online status and
 * unregistration notices go through this class's notifyObservers, which submits one task per
 * observer to the shared executor via SwitchConsumer kind 0. Service-level changes are passed on
 * to the ServiceWatcher's own notifiers.
 */
package app.devices.watch;

import com.hihonor.ddmp.file.ActionConsumer;
import com.hihonor.ddmp.file.TaskConsumer;
import com.hihonor.devicemanager.DeviceConsumer;
import com.hihonor.devicemanager.Property;
import com.hihonor.devicemanager.notification.OnlineStatusChangeInfo;
import com.hihonor.devicemanager.notification.OnlineStatusChangeInfo.NotificationMatchType;
import galvodor.DMLog;
import listener.DeviceListener;
import listener.DeviceStatusListener;
import devicemanager.listener.LifecycleListener;
import listener.OnlineStatusListener;
import dcc.sync.FileSyncUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

public final class DeviceWatcher {
    public String nodeId;
    /**
     * Maps each NotificationMatchType to one of the three match observer sets; the map itself is a
     * plain HashMap, filled once in the constructor.
     */
    public final HashMap observersByMatchType;
    public final Set<DeviceStatusListener> serviceObservers = Collections.synchronizedSet(new HashSet<>());
    public final Set<OnlineStatusListener> onlineStatusListeners = Collections.synchronizedSet(new HashSet<>());
    public final Set<LifecycleListener> lifecycleListeners = Collections.synchronizedSet(new HashSet<>());
    public final Set<LifecycleListener> matchAllObservers = Collections.synchronizedSet(new HashSet<>());
    public final Set<LifecycleListener> matchCloudObservers = Collections.synchronizedSet(new HashSet<>());
    public final Set<LifecycleListener> matchNearbyObservers = Collections.synchronizedSet(new HashSet<>());
    public final Set<DeviceListener> deviceListeners = Collections.synchronizedSet(new HashSet<>());
    /**
     * Looked up with the keys of the maps given to dispatchEventChange and dispatchPropertyChange;
     * keys with no watcher here are skipped.
     */
    public final HashMap serviceWatchers = new HashMap();
    /**
     * Read only by dispatchDevicePropertyChange.
     */
    public final HashMap serviceWatchersByDevice = new HashMap();

    public final ExecutorService executor;

    public DeviceWatcher(String nodeId, ExecutorService executor) {
        HashMap hashMap = new HashMap();
        this.observersByMatchType = hashMap;
        // The node id is masked before it is logged.
        DMLog.info("DetailWatcher", "constructor: nid: " + FileSyncUtil.maskShort(nodeId));
        this.nodeId = nodeId;
        // These three puts are the only entries, so dispatchOnlineStatusChange finds a set only
        // for these match types.
        hashMap.put(NotificationMatchType.MATCH_ALL, matchAllObservers);
        hashMap.put(NotificationMatchType.MATCH_CLOUD, matchCloudObservers);
        hashMap.put(NotificationMatchType.MATCH_NEARBY, matchNearbyObservers);
        this.executor = executor;
    }

    /**
     * Expects each value to be a List of changed events. For each key with a ServiceWatcher, a
     * non-empty list goes to all of that watcher's observers through SwitchConsumer kind 2, which
     * calls onEventChanged.
     */
    public final void dispatchEventChange(HashMap map) {
        // An empty map is logged and ignored; a null map would throw NullPointerException at
        // isEmpty.
        if (map.isEmpty()) {
            DMLog.error("DetailWatcher", "notifySerWatcherEventChange: invalid argument");
            return;
        }
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            ServiceWatcher serviceWatcher = (ServiceWatcher) serviceWatchers.get(entry.getKey());
            if (serviceWatcher != null) {
                List value = (List) entry.getValue();
                DMLog.info("SvcWatcher", "dispEventChgNotifi");
                // A null or empty list is logged and skipped, but the loop continues with the
                // remaining keys.
                if (value == null || value.isEmpty()) {
                    DMLog.error("SvcWatcher", "dispEventChangeNotifi: invalid argument");
                } else {
                    Set set = serviceWatcher.observers;
                    DMLog.info("SvcWatcher", "dispEventChgNotifi: svcId:" + serviceWatcher.serviceId + ",DevSerObs count:" + set.size() + ",dev EVENT changed count:" + value.size() + ",begin to notify svcObs");
                    // Delivery goes through ServiceWatcher.notifyObservers, so nothing is sent
                    // when that watcher's executor is null or shut down.
                    serviceWatcher.notifyObservers(set, new SwitchConsumer(2, serviceWatcher, value));
                }
            }
        }
    }

    /**
     * Notifies per property rather than per list: for each Property, only the observers registered
     * under its propertyId in devicePropertyObservers are called. Example: a list of two
     * properties where only the first has observers results in exactly one notify call.
     */
    public final void dispatchDevicePropertyChange(HashMap map) {
        if (map.isEmpty()) {
            DMLog.error("DetailWatcher", "notifySerWatcherPropChangeForDevId: invalid argument");
            return;
        }
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            ServiceWatcher serviceWatcher = (ServiceWatcher) serviceWatchersByDevice.get(entry.getKey());
            if (serviceWatcher != null) {
                List<Property> value = (List<Property>) entry.getValue();
                if (value == null || value.isEmpty()) {
                    DMLog.error("SvcWatcher", "dispPropChgNotiForDevId: invalid argument");
                } else {
                    DMLog.info("SvcWatcher", "dispPropChgNotifForDevId: serviceId:" + serviceWatcher.serviceId + ", device PROPERTY changed count:" + value.size() + ", begin to notify serObser");
                    for (Property property : value) {
                        String propertyId = property.propertyId;
                        Set set = (Set) serviceWatcher.devicePropertyObservers.get(propertyId);
                        // Properties with no observer set, or an empty one, are skipped without
                        // logging.
                        if (set != null && !set.isEmpty()) {
                            StringBuilder sb = new StringBuilder("dispPropChgNotifForDevId: changed propId:");
                            sb.append(propertyId);
                            sb.append(", DevPropObs count:");
                            sb.append(set.size());
                            sb.append(", begin to notify changed propObs");
                            DMLog.info("SvcWatcher", sb.toString());
                            serviceWatcher.notifyObservers(set, new TaskConsumer(2, serviceWatcher, property));
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses observers by match type, then the consumer by the change type's ordinal: ordinals 0,
     * 1 and 2 each use a different consumer, and any higher ordinal notifies nobody.
     */
    public final void dispatchOnlineStatusChange(OnlineStatusChangeInfo onlineStatusChangeInfo) {
        NotificationMatchType matchType = onlineStatusChangeInfo.matchType;
        // A match type missing from observersByMatchType yields null, which is handled like an
        // empty set.
        Set set = (Set) observersByMatchType.get(matchType);
        if (set == null || set.isEmpty()) {
            // Missing observers are logged at debug level only, unlike the error logs elsewhere.
            DMLog.debug("DetailWatcher", "dispOnlineStatusChangeNotif: matchType:" + matchType.toString() + ", dispOnlineStatusChangeNotif is null or empty");
            return;
        }
        String rawValue = matchType.toString();
        int size = set.size();
        OnlineStatusChangeInfo.OnlineStatusChangeType changeType = onlineStatusChangeInfo.statusType;
        DMLog.info("DetailWatcher", "dispOnlineStatusChangeNotif: matchType:" + rawValue + ", DeviceOnlineStatusObser count: " + size + ", device:" + changeType.toString());
        int ordinal = changeType.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    // Only this branch passes the changed devices list along.
                    notifyObservers(set, new ActionConsumer(3, this, onlineStatusChangeInfo.devices));
                }
            } else {
                notifyObservers(set, new androidx.core.location.a_2(1, this));
            }
        } else {
            notifyObservers(set, new DeviceConsumer(1, this));
        }
    }

    /**
     * Drops the notification with an error log when the executor is null or shut down, or when the
     * set is null or empty. Otherwise each observer is wrapped by SwitchConsumer kind 0, which
     * submits one task built from the consumer and that observer to the executor.
     */
    public final <T> void notifyObservers(Set<T> set, Consumer<T> consumer) {
        ExecutorService executor = this.executor;
        if (executor == null || executor.isShutdown()) {
            DMLog.error("DetailWatcher", "notifyObsOnThread: executorSvc is null or shutdown, return.");
        } else if (set == null || set.isEmpty()) {
            DMLog.error("DetailWatcher", "notifyObsOnThread: invalid arguments, return.");
        }
        else
        {
            // forEach on a synchronized set holds the set's lock for the whole walk, so every task
            // submission happens inside that lock.
            set.forEach(new SwitchConsumer(0, this, consumer));
        }

    }

    /**
     * Unlike the other dispatchers, this one uses the static
     * ServiceWatcher.notifyPropertyObservers. It first notifies all service observers once with
     * the whole list, then, for each property, the observers under its propertyId in
     * propertyObservers through SwitchConsumer kind 3.
     */
    public final void dispatchPropertyChange(HashMap map) {
        if (map.isEmpty()) {
            DMLog.error("DetailWatcher", "notifySvcWatcherPropChg: invalid argument");
            return;
        }
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            ServiceWatcher serviceWatcher = (ServiceWatcher) serviceWatchers.get(entry.getKey());
            if (serviceWatcher != null) {
                List<Property> value = (List<Property>) entry.getValue();
                if (value == null || value.isEmpty()) {
                    DMLog.error("SvcWatcher", "dispPropChgNotif: invalid argument");
                } else {
                    // The whole-list notification is issued before any per-property one.
                    ServiceWatcher.notifyPropertyObservers(serviceWatcher.observers, new ActionConsumer(5, serviceWatcher, value));
                    Set set = serviceWatcher.observers;
                    for (Property property : value) {
                        String propertyId = property.propertyId;
                        Set set2 = (Set) serviceWatcher.propertyObservers.get(propertyId);
                        if (set2 != null && !set2.isEmpty()) {
                            String str = "svcId:" + serviceWatcher.serviceId + ", DevSerObs count:" + set.size() + "changed propId:" + propertyId + ", DevPropObs count:" + set2.size() + ",begin to notify propObs";
                            DMLog.info("SvcWatcher", str);
                            ServiceWatcher.notifyPropertyObservers(set2, new SwitchConsumer(3, serviceWatcher, property));
                        }
                    }
                }
            }
        }
    }

    /**
     * Notifies the MATCH_ALL and MATCH_CLOUD sets with the given string; MATCH_NEARBY observers
     * appear only in the log counts.
     */
    public final void onDeviceUnregistered(String str) {
        String maskShort = FileSyncUtil.maskShort(nodeId);
        int size = matchAllObservers.size();
        int size2 = matchCloudObservers.size();
        int size3 = matchNearbyObservers.size();
        DMLog.info("DetailWatcher", "onDeviceUnregistered: nodeId: " + maskShort + ",DeviceOnlineStatusObser count: [MATCH_ALL: " + size + ",MATCH_CLOUD: " + size2 + ", MATCH_NEARBY: " + size3 + "]");
        notifyObservers(matchAllObservers, new TaskConsumer(this, str));
        notifyObservers(matchCloudObservers, new ActionConsumer(2, this, str));
    }
}
