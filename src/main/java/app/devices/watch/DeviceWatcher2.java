/*
 * Routes device-change notifications to registered observers and to per-device detail watchers.
 * NotificationDispatcher.onDeviceChange is the entry point. It rejects notifications without a
 * change type, checks under executorLock that executorService is usable, and queues ServiceReady
 * on that executor. Every other type goes through a switch on the change type's ordinal. The
 * branches share several pieces of state: observer sets for all, cloud and nearby matches,
 * per-match-type sets, DeviceWatcher maps keyed by nid and by cid, and per-nid OTA listener sets;
 * the unregister and node-id branches also rewrite the nid map. Most fan-out goes through
 * notifyObservers, which proceeds only while executorService exists and is not shut down, while
 * OTA listeners, characteristic listeners and property observers of a detail watcher are iterated
 * directly.
 */
package app.devices.watch;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;

import com.hihonor.ddmp.file.ActionConsumer;
import com.hihonor.ddmp.file.ParcelWriter;
import com.hihonor.devicemanager.Characteristic;
import com.hihonor.devicemanager.DeviceManagerClient;
import com.hihonor.devicemanager.Event;
import com.hihonor.devicemanager.Property;
import com.hihonor.devicemanager.device.IDeviceManager;
import com.hihonor.devicemanager.notification.DeviceChangeNotification;
import com.hihonor.devicemanager.notification.DeviceChangedInfo;
import com.hihonor.devicemanager.notification.OnlineStatusChangeInfo;
import com.hihonor.devicemanager.notification.ProfileChangeInfo;
import com.hihonor.devicemanager.notification.RegisterInfo;
import com.hihonor.devicemanager.ota.DeviceVersion;
import com.hihonor.devicemanager.parcelabledata.ParcelableInteger;
import dcc.sync.FileSyncUtil;
import devicemanager.listener.DeviceListObserver;
import devicemanager.listener.ServiceListener;
import galvodor.DMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

public final class DeviceWatcher2 {
    public final Object stateLock = new Object();

    /**
     * Guards the read of executorService together with the fan-out that follows it, in
     * notifyObservers, notifyDeviceListObservers and onDeviceChange.
     */
    public final Object executorLock = new Object();

    /**
     * Fixed at construction; the dispatch paths key their lookups by the notification's own
     * objectId and cid rather than by this value.
     */
    public final String nodeId;

    public IDeviceManager session;

    public DeviceManagerClient.BindCallback listener;

    public final int watchType;

    /**
     * Observers matched to every device; sent to in the register, unregister, profile, node-id,
     * name and ordinal 13 branches. As a synchronized set, its own size and forEach hold the set's
     * lock.
     */
    public final Set<ServiceListener> allDeviceObservers = Collections.synchronizedSet(new HashSet<>());

    /**
     * Cloud-matched observers, notified alongside allDeviceObservers in the register, unregister,
     * profile, name and ordinal 13 branches, usually through a different consumer class or code.
     */
    public final Set<ServiceListener> cloudDeviceObservers = Collections.synchronizedSet(new HashSet<>());

    public final Set<ServiceListener> nearbyDeviceObservers = Collections.synchronizedSet(new HashSet<>());

    /**
     * Notified only for ordinal 17, each through SwitchConsumer wrapping onDeviceListChanged.
     */
    public final Set<DeviceListObserver> deviceListObservers = Collections.synchronizedSet(new HashSet<>());

    /**
     * Keyed by OnlineStatusChangeInfo.NotificationMatchType, each value a Set of ServiceListener,
     * read only by the online-status branch. Because the map is raw, a value of another type shows
     * up as a ClassCastException at the cast in that branch.
     */
    public final HashMap matchTypeObservers = new HashMap();

    /**
     * DeviceWatcher per node id (objectId). The unregister branch removes an entry and the node-id
     * branch moves an entry to a new key.
     */
    public final HashMap detailWatchers = new HashMap();

    /**
     * DeviceWatcher per cid, consulted only for profile changes and then only for Property items.
     */
    public final HashMap cidDetailWatchers = new HashMap();

    /**
     * Single callback bound to this watcher; every notification enters through its onDeviceChange.
     */
    public final NotificationDispatcher dispatcher = new NotificationDispatcher();

    /**
     * Returned by NotificationDispatcher.handler(); the constructor leaves it null.
     */
    public Handler handler;

    public HandlerThread handlerThread;

    /**
     * Must be non-null and not shut down for onDeviceChange to process anything; read under
     * executorLock.
     */
    public ExecutorService executorService;

    /**
     * Per-nid set of OTA listeners, looked up by notifyOtaListeners for ordinals 6 to 11.
     */
    public final HashMap otaListeners = new HashMap();

    /**
     * Stores only identity and type; handler and executor stay null and all collections start
     * empty, so onDeviceChange drops every notification until executorService is assigned.
     */
    public DeviceWatcher2(String nodeId, int watchType) {
        this.nodeId = nodeId;
        this.watchType = watchType;
    }

    /**
     * Handles ordinal 14. It reads a Characteristic and a byte array from the Bundle payload,
     * finds the detail watcher by objectId, and hands both, with the cid, to each of that
     * watcher's deviceListeners. The listeners are iterated directly rather than through
     * notifyObservers, so the only executor check is the one onDeviceChange already made.
     */
    public static void dispatchCharacteristicChange(DeviceWatcher2 watcher, DeviceChangeNotification deviceChangeNotification) {
        // The result is discarded; the effect is a NullPointerException when watcher is null,
        // before any other work.
        watcher.getClass();
        if (deviceChangeNotification == null) {
            DMLog.error("Watcher", "notification is invalid");
            return;
        }
        Bundle bundle = (Bundle) deviceChangeNotification.payload;
        if (bundle == null) {
            DMLog.error("Watcher", "bundle is null.");
            return;
        }
        // The Bundle needs a class loader that knows Characteristic before getParcelable can
        // rebuild that object from the parcel.
        bundle.setClassLoader(Characteristic.class.getClassLoader());
        Characteristic characteristic = (Characteristic) bundle.getParcelable("characteristic");
        byte[] byteArray = bundle.getByteArray("data");
        String str = deviceChangeNotification.objectId;
        HashMap hashMap = watcher.detailWatchers;
        DeviceWatcher deviceWatcher = (DeviceWatcher) hashMap.get(str);
        if (deviceWatcher == null) {
            DMLog.error("Watcher", "not find detail watcher, nid: " + FileSyncUtil.maskShort(str));
            return;
        }
        // only characteristic types 3 and 4 are dispatched to the observers
        if (characteristic != null && (characteristic.type == 3 || characteristic.type == 4) && byteArray != null) {
            Set set = deviceWatcher.deviceListeners;
            DMLog.info("DetailWatcher", "dispChrctChgNotif: begin notify characteristic obs, count:" + set.size());
            // One ServiceWatcherConsumer is built and reused for every listener, so all of them
            // receive the same characteristic and byte array.
            set.forEach(new ServiceWatcherConsumer(deviceWatcher, deviceChangeNotification.cid, characteristic, byteArray));
            return;
        }
        // Reached when the characteristic is missing, its type is neither 3 nor 4, or the data is
        // absent; e.g. type 2 with data logs here and notifies nobody.
        DMLog.error("DetailWatcher", "dispChrctChangeNotif: invalid argument");
    }

    /**
     * Handles ordinal 16. Unlike the other lookups, this one keys detailWatchers by the
     * notification's cid, not its objectId, and hands that cid to the watcher's serviceObservers
     * through SwitchConsumer(1, ...).
     */
    public static void dispatchEarphoneConfig(DeviceWatcher2 watcher, DeviceChangeNotification deviceChangeNotification) {
        watcher.getClass();
        DMLog.error("Watcher", "handleEarphoneCfgNotification");
        // A null notification and an empty cid both fall through to the error log at the end.
        if (deviceChangeNotification != null && FileSyncUtil.isNonEmptyString(deviceChangeNotification.cid)) {
            String str = deviceChangeNotification.cid;
            DeviceWatcher deviceWatcher = (DeviceWatcher) watcher.detailWatchers.get(str);
            if (deviceWatcher == null) {
                DMLog.debug("Watcher", "can not find EarphoneCfg watcher, cid: " + FileSyncUtil.maskShort(str));
                return;
            }
            DMLog.info("DetailWatcher", "earPhoneCfgChangedNotification");
            deviceWatcher.notifyObservers(deviceWatcher.serviceObservers, new SwitchConsumer(1, deviceWatcher, str));
            return;
        }
        DMLog.error("Watcher", "handleEarphoneCfgNotification: notification is invalid");
    }

    /**
     * Handles ordinal 15 by taking linkState from the Bundle and sending it, with the nid, to the
     * detail watcher's onlineStatusListeners through that watcher's notifyObservers.
     */
    public static void dispatchLinkState(DeviceWatcher2 watcher, DeviceChangeNotification deviceChangeNotification) {
        watcher.getClass();
        if (deviceChangeNotification == null) {
            DMLog.error("Watcher", "notification is invalid");
            return;
        }
        Bundle bundle = (Bundle) deviceChangeNotification.payload;
        if (bundle == null) {
            DMLog.error("Watcher", "bundle is null");
            return;
        }
        // Bundle.getInt returns 0 when the key is absent, so a payload without linkState is
        // reported as state 0 rather than rejected.
        int i = bundle.getInt("linkState");
        DMLog.info("Watcher", "linkState: " + i);
        String str = deviceChangeNotification.objectId;
        // The state is logged before this check, so it appears in the log even when the
        // notification is then dropped.
        if (!FileSyncUtil.isNonEmptyString(str)) {
            DMLog.info("Watcher", "invalid nid, no need NtfyProfObs");
            return;
        }
        DeviceWatcher deviceWatcher = (DeviceWatcher) watcher.detailWatchers.get(str);
        if (deviceWatcher == null) {
            DMLog.debug("Watcher", "can not find the target watcher, nid: " + FileSyncUtil.maskShort(str));
            return;
        }
        DMLog.info("DetailWatcher", "LinkStateChgNotif");
        OnlineStatusConsumer onlineStatusConsumer = new OnlineStatusConsumer(str, i);
        deviceWatcher.notifyObservers(deviceWatcher.onlineStatusListeners, onlineStatusConsumer);
    }

    /**
     * Handles ordinal 17 by calling onDeviceListChanged for each DeviceListObserver, wrapping the
     * method reference in SwitchConsumer(4, ...) under the same executor check that
     * notifyObservers makes.
     */
    public static void notifyDeviceListObservers(DeviceWatcher2 watcher) {
        DMLog.info("Watcher", "deviceListObservers: " + watcher.deviceListObservers.size());
        Set<DeviceListObserver> set = watcher.deviceListObservers;
        Consumer<DeviceListObserver> consumer = DeviceListObserver::onDeviceListChanged;
        // set is the final field and not null; the empty check avoids taking executorLock when
        // nobody is registered.
        if (set != null && !set.isEmpty()) {
            synchronized (watcher.executorLock) {
                ExecutorService executor = watcher.executorService;
                if (executor == null || executor.isShutdown()) {
                    DMLog.error("Watcher", "executorService is null or shutdown, return.");
                    return;
                }
                set.forEach(new SwitchConsumer(4, watcher, consumer));
            }
        }
    }

    /**
     * Shared by ordinals 6 to 11. It looks up the OTA listener set for nid str and passes consumer
     * to each listener through DeviceConsumer(2, ...). obj serves only the null check; the value
     * itself reaches listeners inside consumer.
     */
    public static void notifyOtaListeners(DeviceWatcher2 watcher, String str, Object obj, Consumer consumer) {
        if (obj == null) {
            watcher.getClass();
            DMLog.error("Watcher", "nid: " + FileSyncUtil.maskShort(str) + ", val is null, return");
            return;
        }
        // The set is iterated directly, without the executor check that notifyObservers makes.
        Set set = (Set) watcher.otaListeners.get(str);
        if (set != null && !set.isEmpty()) {
            set.forEach(new com.hihonor.devicemanager.DeviceConsumer(2, consumer));
            DMLog.info("Watcher", "nid: " + FileSyncUtil.maskShort(str) + ",  notified ota listeners count: " + set.size());
            return;
        }
        DMLog.error("Watcher", "nid: " + FileSyncUtil.maskShort(str) + ",  ota listeners of this device is null or empty, return");
    }

    /**
     * Common fan-out. When the set has members and executorService is live, each observer goes,
     * together with consumer, to an ActionConsumer(7, this, ...). Holding executorLock across both
     * the check and the loop means code that replaces executorService under the same lock cannot
     * do so between them. An empty or null set returns without taking the lock; a missing or
     * shut-down executor drops the notification with only a log.
     */
    public final void notifyObservers(Set<ServiceListener> set, Consumer<ServiceListener> consumer) {
        if (set != null && !set.isEmpty()) {
            synchronized (this.executorLock) {
                ExecutorService executor = this.executorService;
                if (executor == null || executor.isShutdown()) {
                    DMLog.error("Watcher", "executorService is null or shutdown, return.");
                } else {
                    set.forEach(new ActionConsumer(7, this, consumer));
                }
            }
        }
    }

    /**
     * Inner, non-static class, so each instance belongs to the DeviceWatcher2 that created it and
     * reads that watcher's handler, executor and maps.
     */
    public final class NotificationDispatcher extends DeviceChangeCallback {
        public static final int initialCode;

        static {
            initialCode = 0;
        }

        /**
         * Reads the outer field on each call, so a handler assigned after construction is the one
         * returned; before that it returns null.
         */
        @Override
        protected Handler handler() {
            return DeviceWatcher2.this.handler;
        }

        /**
         * Validates the change type, confirms the executor under executorLock, then dispatches by
         * changeType.ordinal(). Every case ends in break, and the closing log runs for all of
         * them, including branches that only logged an error; an ordinal with no case, such as 4,
         * reaches that log and nothing else.
         */
        public final void onDeviceChange(DeviceChangeNotification deviceChangeNotification) {
            DeviceWatcher2 watcher = DeviceWatcher2.this;
            watcher.getClass();
            DeviceChangeNotification.DeviceChangeType deviceChangeType = deviceChangeNotification.changeType;
            if (deviceChangeType == null) {
                DMLog.error("Watcher", "changType is null, no need to notify.");
                return;
            }
            DMLog.info("Watcher", "dispatch: recv devChgNtfy, nid:" + FileSyncUtil.maskShort(deviceChangeNotification.objectId) + ", changeType:" + deviceChangeType);
            // Only the executor check and the ServiceReady submission run under this lock. The
            // switch below runs after the lock is released, and its notifyObservers calls take the
            // lock again, one set at a time.
            synchronized (watcher.executorLock) {
                ExecutorService executorService = watcher.executorService;
                if (executorService != null && !executorService.isShutdown()) {
                    // service ready is handled on the executor and not dispatched to observers
                    if (deviceChangeType == DeviceChangeNotification.DeviceChangeType.ServiceReady) {
                        watcher.executorService.execute(new androidx.core.widget.b_2(12, watcher));
                        return;
                    }
                } else {
                    DMLog.error("Watcher", "executorSvc is null or shutdown, return.");
                    return;
                }
            }
            // Dispatch depends on enum declaration order: reordering the DeviceChangeType
            // constants changes which branch each notification takes.
            switch (deviceChangeNotification.changeType.ordinal()) {
                // Online status change. It requires a non-empty nid and an OnlineStatusChangeInfo
                // payload, picks the observer set by matchType, then forwards the info to the
                // nid's detail watcher.
                case 0:
                    watcher.getClass();
                    String str = deviceChangeNotification.objectId;
                    if (!FileSyncUtil.isNonEmptyString(str)) {
                        DMLog.error("Watcher", "notification is invalid");
                        break;
                    } else {
                        Object obj2 = deviceChangeNotification.payload;
                        if (obj2 == null) {
                            DMLog.error("Watcher", "onlineStatusChangeInfo is null, return");
                            break;
                        } else {
                            OnlineStatusChangeInfo onlineStatusChangeInfo = (OnlineStatusChangeInfo) obj2;
                            try {
                                OnlineStatusChangeInfo.NotificationMatchType notificationMatchType = onlineStatusChangeInfo.matchType;
                                // A non-Set value in the raw map raises ClassCastException here,
                                // which the catch below logs.
                                Set set = (Set) watcher.matchTypeObservers.get(notificationMatchType);
                                if (set != null) {
                                    if (!set.isEmpty()) {
                                        OnlineStatusChangeInfo.OnlineStatusChangeType onlineStatusChangeType = onlineStatusChangeInfo.statusType;
                                        DMLog.info("Watcher", "matchType: " + notificationMatchType.toString() + ", DevObs count: " + set.size() + ", device " + onlineStatusChangeType.toString());
                                        // The statusType ordinal picks the consumer: 0 gives
                                        // StringObserverConsumer code 2, 1 gives
                                        // DeviceObserverConsumer code 3, and 2 gives
                                        // SimpleObserverConsumer code 3. Any other ordinal
                                        // notifies no observer but still goes on to the detail
                                        // watcher.
                                        int ordinal = onlineStatusChangeType.ordinal();
                                        if (ordinal == 0) {
                                            watcher.notifyObservers(set, new StringObserverConsumer(str, deviceChangeNotification.cid, 2));
                                        } else if (ordinal == 1) {
                                            watcher.notifyObservers(set, new DeviceObserverConsumer(str, deviceChangeNotification.cid, 3));
                                        } else if (ordinal == 2) {
                                            watcher.notifyObservers(set, new SimpleObserverConsumer(str, deviceChangeNotification.cid, 3));
                                        }
                                        // The detail watcher is reached only when the match-type
                                        // set has members; with an empty or missing set the branch
                                        // breaks before this lookup.
                                        DeviceWatcher deviceWatcher = (DeviceWatcher) watcher.detailWatchers.get(str);
                                        if (deviceWatcher == null) {
                                            DMLog.debug("Watcher", "can not find the target watcher, nid: " + FileSyncUtil.maskShort(str));
                                            break;
                                        } else {
                                            deviceWatcher.dispatchOnlineStatusChange(onlineStatusChangeInfo);
                                            break;
                                        }
                                    } else {
                                        DMLog.debug("Watcher", "matchType: " + notificationMatchType.toString() + ", DevObs is null or empty, no need to notify");
                                        break;
                                    }
                                } else {
                                    DMLog.debug("Watcher", "matchType: " + notificationMatchType.toString() + ", DevObs is null or empty, no need to notify");
                                    break;
                                }
                            } catch (ClassCastException e) {
                                DMLog.error("Watcher", e.getLocalizedMessage());
                                break;
                            }
                        }
                    }
                // Register. Both cid and nid must be non-empty, and the payload is taken as a
                // RegisterInfo whose key goes to the observers. Here the cid, not the nid, is the
                // first consumer argument, while most other branches pass the nid first.
                case 1:
                    Set set2 = watcher.cloudDeviceObservers;
                    Set set3 = watcher.allDeviceObservers;
                    String str2 = deviceChangeNotification.cid;
                    if (!FileSyncUtil.isNonEmptyString(str2) || !FileSyncUtil.isNonEmptyString(deviceChangeNotification.objectId)) {
                        DMLog.error("Watcher", "handleRegisterNotification: notification is invalid");
                        break;
                    } else {
                        Object obj3 = deviceChangeNotification.payload;
                        if (obj3 == null) {
                            DMLog.error("Watcher", "registerInfo is null, return");
                            break;
                        } else {
                            RegisterInfo registerInfo = (RegisterInfo) obj3;
                            String str3 = registerInfo.key;
                            try {
                                // Nearby observers are only counted in this log; the two sends
                                // below go to the all and cloud sets.
                                DMLog.info("Watcher", "device registered, nid: " + FileSyncUtil.maskShort(deviceChangeNotification.objectId) + ", obsCount: [MATCH_ALL: " + set3.size() + ", MATCH_CLOUD: " + set2.size() + ", MATCH_NEARBY: " + watcher.nearbyDeviceObservers.size() + "]");
                                watcher.notifyObservers(set3, new StringObserverConsumer(str2, str3, 0));
                                watcher.notifyObservers(set2, new DeviceObserverConsumer(str2, str3, 1));
                                break;
                            } catch (ClassCastException e2) {
                                DMLog.error("Watcher", e2.getLocalizedMessage());
                                break;
                            }
                        }
                    }
                // Unregister proceeds when either cid or nid is non-empty, unlike register, which
                // needs both. E.g. an empty cid with a set nid still notifies both sets and looks
                // up the watcher by nid.
                case 2:
                    Set set13 = watcher.cloudDeviceObservers;
                    Set set14 = watcher.allDeviceObservers;
                    String str4 = deviceChangeNotification.cid;
                    if (FileSyncUtil.isNonEmptyString(str4) || FileSyncUtil.isNonEmptyString(deviceChangeNotification.objectId)) {
                        try {
                            DMLog.info("Watcher", "device unregistered, nid: " + FileSyncUtil.maskShort(deviceChangeNotification.objectId) + ", cid: " + FileSyncUtil.maskShort(str4) + ", DeviceObs count: [MATCH_ALL: " + set14.size() + ", MATCH_CLOUD: " + set13.size() + ", MATCH_NEARBY: " + watcher.nearbyDeviceObservers.size() + "]");
                            watcher.notifyObservers(set14, new DeviceObserverConsumer(deviceChangeNotification.objectId, str4, 0));
                            watcher.notifyObservers(set13, new SimpleObserverConsumer(deviceChangeNotification.objectId, str4, 0));
                            HashMap hashMap = watcher.detailWatchers;
                            DeviceWatcher deviceWatcher = (DeviceWatcher) hashMap.get(deviceChangeNotification.objectId);
                            if (deviceWatcher == null) {
                                DMLog.debug("Watcher", "can not find the target watcher, nodeId: " + FileSyncUtil.maskShort(deviceChangeNotification.objectId));
                                break;
                            } else {
                                // The watcher is told first and removed afterwards, so
                                // onDeviceUnregistered runs while the map still holds it. After
                                // removal, later notifications for this nid find no detail watcher
                                // until one is added again.
                                deviceWatcher.onDeviceUnregistered(str4);
                                DMLog.info("Watcher", "device unregistered, remove its detail watcher, nid: " + FileSyncUtil.maskShort(deviceChangeNotification.objectId));
                                hashMap.remove(deviceChangeNotification.objectId);
                                break;
                            }
                        } catch (ClassCastException e3) {
                            DMLog.error("Watcher", e3.getLocalizedMessage());
                            break;
                        }
                    } else {
                        DMLog.error("Watcher", "notification is invalid");
                        break;
                    }
                // Profile change. The payload is a ProfileChangeInfo whose profiles list holds
                // DeviceChangedInfo items. The branch logs each item and notifies the all and
                // cloud sets with code 4. For a non-empty nid it then splits the items for the
                // nid's detail watcher and for the cid's detail watcher.
                case 3:
                    watcher.getClass();
                    Object obj4 = deviceChangeNotification.payload;
                    ProfileChangeInfo profileChangeInfo = (ProfileChangeInfo) obj4;
                    if (profileChangeInfo == null) {
                        DMLog.error("Watcher", "notificationInfo is null, return.");
                        break;
                    } else {
                        ArrayList arrayList = profileChangeInfo.profiles;
                        if (arrayList.isEmpty()) {
                            DMLog.error("Watcher", "chgInfoList is empty, do not notify, nid: " + FileSyncUtil.maskShort(deviceChangeNotification.objectId));
                            break;
                        } else {
                            // This first pass only logs; items of another class are skipped here
                            // and again in each later pass.
                            for (Object obj5 : arrayList) {
                                if (!(obj5 instanceof DeviceChangedInfo)) {
                                    DMLog.error("Watcher", "changedInfo class error, continue");
                                } else {
                                    DeviceChangedInfo deviceChangedInfo = (DeviceChangedInfo) obj5;
                                    DMLog.info("Watcher", "ProfChgNtfy is : " + deviceChangedInfo.objectId + ",null," + deviceChangedInfo.current);
                                }
                            }
                            String str5 = deviceChangeNotification.objectId;
                            String maskShort = FileSyncUtil.maskShort(str5);
                            String str6 = deviceChangeNotification.cid;
                            String maskShort2 = FileSyncUtil.maskShort(str6);
                            Set set4 = watcher.allDeviceObservers;
                            int size = set4.size();
                            Set set5 = watcher.cloudDeviceObservers;
                            DMLog.info("Watcher", "nid: " + maskShort + ", cid: " + maskShort2 + ", DevObs count: [MATCH_ALL: " + size + ", MATCH_CLOUD: " + set5.size() + ", MATCH_NEARBY: " + watcher.nearbyDeviceObservers.size() + "]");
                            // Observers are notified before the nid check, so an empty nid still
                            // reaches the all and cloud sets but skips both detail watchers.
                            watcher.notifyObservers(set4, new SimpleObserverConsumer(str5, str6, 4));
                            watcher.notifyObservers(set5, new StringObserverConsumer(str5, str6, 4));
                            if (!FileSyncUtil.isNonEmptyString(str5)) {
                                DMLog.info("Watcher", "invalid nid, no need ntfyProfObs");
                                break;
                            } else {
                                // A missing nid watcher only logs; the cid watcher below is looked
                                // up either way.
                                DeviceWatcher detailWatcher = (DeviceWatcher) watcher.detailWatchers.get(str5);
                                if (detailWatcher == null) {
                                    DMLog.debug("Watcher", "can not find the target watcher, nid: " + FileSyncUtil.maskShort(str5));
                                } else {
                                    try {
                                        HashMap hashMap2 = new HashMap();
                                        HashMap hashMap3 = new HashMap();
                                        ProfileChangeInfo profileChangeInfo2 = (ProfileChangeInfo) obj4;
                                        if (profileChangeInfo2 == null) {
                                            DMLog.error("DetailWatcher", "dispProfChgNotif: ProfileChgInfo is null. nid:" + FileSyncUtil.maskShort(str5));
                                        } else {
                                            ArrayList arrayList2 = profileChangeInfo2.profiles;
                                            if (arrayList2 == null || arrayList2.isEmpty()) {
                                                DMLog.error("DetailWatcher", "changedInfoList is null or empty, return. nid:" + FileSyncUtil.maskShort(str5));
                                            } else {
                                                try {
                                                    // Groups items by serviceId, putting Property values
                                                    // into hashMap2 and Event values into hashMap3;
                                                    // other Parcelable types are dropped. putIfAbsent
                                                    // guarantees a list exists, so computeIfPresent
                                                    // always applies its accumulator. E.g. (svcA,
                                                    // Property), (svcA, Event), (svcB, Property) gives
                                                    // hashMap2 the keys svcA and svcB and hashMap3 the
                                                    // key svcA.
                                                    for (Object obj6 : arrayList2) {
                                                        if (!(obj6 instanceof DeviceChangedInfo)) {
                                                            DMLog.error("DetailWatcher", "chgInfo class error, continue");
                                                        } else {
                                                            DeviceChangedInfo deviceChangedInfo6 = (DeviceChangedInfo) obj6;
                                                            String str7 = deviceChangedInfo6.serviceId;
                                                            Parcelable parcelable3 = deviceChangedInfo6.current;
                                                            if (parcelable3 instanceof Property) {
                                                                Property property = (Property) parcelable3;
                                                                hashMap2.putIfAbsent(str7, new ArrayList());
                                                                hashMap2.computeIfPresent(str7, new PropertyAccumulator(property));
                                                            } else if (parcelable3 instanceof Event) {
                                                                Event event = (Event) parcelable3;
                                                                hashMap3.putIfAbsent(str7, new ArrayList());
                                                                hashMap3.computeIfPresent(str7, new ListAccumulator(event, 1));
                                                            }
                                                        }
                                                    }
                                                    // Property changes go to serviceObservers.forEach
                                                    // through ForwardingConsumer rather than
                                                    // notifyObservers, so they skip the executor check,
                                                    // and dispatchPropertyChange runs even when that set
                                                    // is empty.
                                                    if (!hashMap2.isEmpty()) {
                                                        Set set6 = detailWatcher.serviceObservers;
                                                        DMLog.info("DetailWatcher", "devPropChg, DevProfObs:" + set6.size() + ", begin to ntfyObs,nid:" + FileSyncUtil.maskShort(str5));
                                                        ActionConsumer actionConsumer = new ActionConsumer(detailWatcher, hashMap2);
                                                        if (!set6.isEmpty()) {
                                                            set6.forEach(new ForwardingConsumer(actionConsumer, 0));
                                                        } else {
                                                            DMLog.error("DetailWatcher", "notifyObsOnThread: invalid arguments, return.");
                                                        }
                                                        detailWatcher.dispatchPropertyChange(hashMap2);
                                                    }
                                                    // Event changes use the detail watcher's
                                                    // notifyObservers, which does check the executor,
                                                    // and then dispatchEventChange.
                                                    if (!hashMap3.isEmpty()) {
                                                        Set set7 = detailWatcher.serviceObservers;
                                                        DMLog.info("DetailWatcher", "device EVENT change, DevProfObs:" + set7.size() + ", begin to ntfyObs. nid:" + FileSyncUtil.maskShort(str5));
                                                        detailWatcher.notifyObservers(set7, new SwitchConsumer(1, detailWatcher, hashMap3));
                                                        detailWatcher.dispatchEventChange(hashMap3);
                                                    }
                                                } catch (ClassCastException e4) {
                                                    DMLog.error("DetailWatcher", "dispProfChgNotif:" + e4.getLocalizedMessage());
                                                }
                                            }
                                        }
                                    } catch (ClassCastException e5) {
                                        DMLog.error("DetailWatcher", "dispProfChgNotif:" + e5.getLocalizedMessage());
                                    }
                                }
                                // Keyed by cid and reached only when the nid is non-empty.
                                DeviceWatcher deviceWatcher3 = (DeviceWatcher) watcher.cidDetailWatchers.get(str6);
                                if (deviceWatcher3 == null) {
                                    DMLog.debug("Watcher", "can not find the target watcher, cid: " + FileSyncUtil.maskShort(str6));
                                    break;
                                } else {
                                    try {
                                        HashMap hashMap4 = new HashMap();
                                        ProfileChangeInfo profileChangeInfo3 = (ProfileChangeInfo) obj4;
                                        if (profileChangeInfo3 == null) {
                                            DMLog.error("DetailWatcher", "ProfChgInfo is null. nid:" + FileSyncUtil.maskShort(str5));
                                        } else {
                                            ArrayList arrayList3 = profileChangeInfo3.profiles;
                                            if (arrayList3 == null || arrayList3.isEmpty()) {
                                                DMLog.error("DetailWatcher", "chgInfoList is null or empty, return. nid:" + FileSyncUtil.maskShort(str5));
                                            } else {
                                                DMLog.info("DetailWatcher", "chgProf info count:" + arrayList3.size() + ",nid:" + FileSyncUtil.maskShort(str5) + ",devId:" + FileSyncUtil.maskShort(str6));
                                                // Only Property items are gathered for the cid
                                                // watcher, with ListAccumulator code 0; Event items
                                                // are not passed on along this path.
                                                for (Object obj7 : arrayList3) {
                                                    if (!(obj7 instanceof DeviceChangedInfo)) {
                                                        DMLog.error("DetailWatcher", "chgInfo class error,continue");
                                                    } else {
                                                        DeviceChangedInfo deviceChangedInfo9 = (DeviceChangedInfo) obj7;
                                                        String str8 = deviceChangedInfo9.serviceId;
                                                        Parcelable parcelable4 = deviceChangedInfo9.current;
                                                        if (parcelable4 instanceof Property) {
                                                            Property property2 = (Property) parcelable4;
                                                            hashMap4.putIfAbsent(str8, new ArrayList());
                                                            hashMap4.computeIfPresent(str8, new ListAccumulator(property2, 0));
                                                        }
                                                    }
                                                }
                                                // An empty map, e.g. from a list holding only
                                                // Events, sends nothing to the cid watcher.
                                                if (!hashMap4.isEmpty()) {
                                                    DMLog.info("DetailWatcher", "device PROPERTY change, nid:" + FileSyncUtil.maskShort(str5) + ", devId:" + FileSyncUtil.maskShort(str6));
                                                    deviceWatcher3.dispatchDevicePropertyChange(hashMap4);
                                                }
                                            }
                                        }
                                        break;
                                    } catch (ClassCastException e6) {
                                        DMLog.error("DetailWatcher", "dispProfChgNotifForDevId:" + e6.getLocalizedMessage());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                // Node id change, where the Bundle's curNodeId is the new nid and objectId the old
                // one. The detail watcher is given the new id, each of its service watchers is
                // updated through ParcelWriter(2, ...), and the map entry is moved to the new key.
                case 5:
                    watcher.getClass();
                    Bundle bundle = (Bundle) deviceChangeNotification.payload;
                    if (bundle == null) {
                        DMLog.error("Watcher", "bundle is null.");
                        break;
                    } else {
                        // getString returns null when curNodeId is absent, and that null then
                        // becomes the watcher's nodeId and its map key.
                        String string = bundle.getString("curNodeId");
                        String str9 = deviceChangeNotification.objectId;
                        String maskShort3 = FileSyncUtil.maskShort(str9);
                        String maskShort4 = FileSyncUtil.maskShort(string);
                        Set set8 = watcher.allDeviceObservers;
                        DMLog.info("Watcher", "change all obs in old nid:" + maskShort3 + " to new nid:" + maskShort4 + ", allDeviceObservers: " + set8.size());
                        HashMap hashMap5 = watcher.detailWatchers;
                        DeviceWatcher deviceWatcher4 = (DeviceWatcher) hashMap5.get(str9);
                        if (deviceWatcher4 != null) {
                            deviceWatcher4.nodeId = string;
                            deviceWatcher4.serviceWatchers.forEach(new ParcelWriter(2, string));
                            hashMap5.put(string, deviceWatcher4);
                            hashMap5.remove(str9);
                        } else {
                            DMLog.warn("Watcher", "deviceDetailWatcher is null!");
                        }
                        // All-device observers get the new nid even when no detail watcher
                        // existed.
                        watcher.notifyObservers(set8, new StringObserverConsumer(string, deviceChangeNotification.cid, 3));
                        break;
                    }
                // OTA ordinals 6, 7, 10 and 11 expect a ParcelableInteger and pass its value both
                // as obj and inside the consumer. ResultConsumer's second argument separates 6 (0)
                // from 7 (1). A payload of another type ends the case without any log.
                case 6:
                    Object obj8 = deviceChangeNotification.payload;
                    if (obj8 instanceof ParcelableInteger) {
                        ParcelableInteger parcelableInteger4 = (ParcelableInteger) obj8;
                        int i4 = parcelableInteger4.value;
                        notifyOtaListeners(watcher, deviceChangeNotification.objectId, i4, new ResultConsumer(i4, 0));
                        break;
                    }
                    break;
                case 7:
                    Object obj9 = deviceChangeNotification.payload;
                    if (obj9 instanceof ParcelableInteger) {
                        ParcelableInteger parcelableInteger6 = (ParcelableInteger) obj9;
                        int i6 = parcelableInteger6.value;
                        notifyOtaListeners(watcher, deviceChangeNotification.objectId, i6, new ResultConsumer(i6, 1));
                        break;
                    }
                    break;
                // Ordinals 8 and 9 expect a DeviceVersion and pass the payload itself, wrapped in
                // different consumer classes; another payload type ends the case silently.
                case 8:
                    Object obj10 = deviceChangeNotification.payload;
                    if (obj10 instanceof DeviceVersion) {
                        notifyOtaListeners(watcher, deviceChangeNotification.objectId, obj10, new com.hihonor.devicemanager.DeviceConsumer(3, obj10));
                        break;
                    }
                    break;
                case 9:
                    Object obj11 = deviceChangeNotification.payload;
                    if (obj11 instanceof DeviceVersion) {
                        notifyOtaListeners(watcher, deviceChangeNotification.objectId, obj11, new androidx.core.location.a_2(2, obj11));
                        break;
                    }
                    break;
                case 10:
                    Object obj12 = deviceChangeNotification.payload;
                    if (obj12 instanceof ParcelableInteger) {
                        int i10 = ((ParcelableInteger) obj12).value;
                        notifyOtaListeners(watcher, deviceChangeNotification.objectId, i10, new FailureConsumer(i10));
                        break;
                    }
                    break;
                case 11:
                    Object obj13 = deviceChangeNotification.payload;
                    if (obj13 instanceof ParcelableInteger) {
                        int i11 = ((ParcelableInteger) obj13).value;
                        notifyOtaListeners(watcher, deviceChangeNotification.objectId, i11, new CompleteConsumer(i11));
                        break;
                    }
                    break;
                // Name change. The new deviceName is read only for the log; observers receive nid,
                // cid and code 1, not the name.
                case 12:
                    watcher.getClass();
                    Bundle bundle2 = (Bundle) deviceChangeNotification.payload;
                    if (bundle2 == null) {
                        DMLog.error("Watcher", "bundle is null.");
                        break;
                    } else {
                        String string2 = bundle2.getString("deviceName");
                        String str10 = deviceChangeNotification.objectId;
                        String maskShort5 = FileSyncUtil.maskShort(str10);
                        Set set9 = watcher.allDeviceObservers;
                        int size2 = set9.size();
                        Set set10 = watcher.cloudDeviceObservers;
                        DMLog.info("Watcher", "nid: " + maskShort5 + ", newDeviceName: " + string2 + ", DevObs count: [MATCH_ALL: " + size2 + ", MATCH_CLOUD: " + set10.size() + ", MATCH_NEARBY: " + watcher.nearbyDeviceObservers.size() + "]");
                        watcher.notifyObservers(set9, new SimpleObserverConsumer(str10, deviceChangeNotification.cid, 1));
                        watcher.notifyObservers(set10, new StringObserverConsumer(str10, deviceChangeNotification.cid, 1));
                        break;
                    }
                // Reads no payload; the all and cloud sets get nid, cid and code 2.
                case 13:
                    watcher.getClass();
                    String str11 = deviceChangeNotification.objectId;
                    String maskShort6 = FileSyncUtil.maskShort(str11);
                    Set set11 = watcher.allDeviceObservers;
                    int size3 = set11.size();
                    Set set12 = watcher.cloudDeviceObservers;
                    DMLog.info("Watcher", "nid: " + maskShort6 + ", DevObs count: [MATCH_ALL: " + size3 + ", MATCH_CLOUD: " + set12.size() + ", MATCH_NEARBY: " + watcher.nearbyDeviceObservers.size() + "]");
                    watcher.notifyObservers(set11, new DeviceObserverConsumer(str11, deviceChangeNotification.cid, 2));
                    watcher.notifyObservers(set12, new SimpleObserverConsumer(str11, deviceChangeNotification.cid, 2));
                    break;
                // Ordinals 14 to 17 delegate to the static helpers, each of which does its own
                // payload checks.
                case 14:
                    DeviceWatcher2.dispatchCharacteristicChange(watcher, deviceChangeNotification);
                    break;
                case 15:
                    DeviceWatcher2.dispatchLinkState(watcher, deviceChangeNotification);
                    break;
                case 16:
                    DeviceWatcher2.dispatchEarphoneConfig(watcher, deviceChangeNotification);
                    break;
                case 17:
                    DeviceWatcher2.notifyDeviceListObservers(watcher);
                    break;
            }
            DMLog.info("Watcher", "on" + deviceChangeNotification.changeType + ", msg send to observers done");
        }
    }
}
