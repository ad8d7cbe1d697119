/*
 * Routes sync events from the default EventBus to remote callbacks registered over Binder, and
 * runs blocking recent-file queries against a remote device. Callers register metadata watchers
 * and auto-sync callbacks under "@"-joined keys built from package, app, database and device
 * names. onMessageEvent sends each incoming message to one handler by type, and each handler
 * matches the message against those keys. getRecentFiles parks a latch-backed future under a
 * device id and a fresh UUID and then sends the request; handleRecentFileMessage finds that future
 * by the reply's uuid and releases it. start must run before any messages arrive, and stop
 * unregisters from the bus and drops all metadata watchers.
 */
package com.hihonor.ddmp.data.notification;

import app.message.AutoSyncMessage;
import message.BaseMessage;
import app.message.FileTransferMessage;
import app.message.RecentFilesMessage;
import app.quavovik.DccSecurityUtils;
import async.LatchFuture;
import datasync.DataSyncLog;
import dcc.dataservice.DataMessageHolder;
import callback.AutoSyncCallback;
import notify.MetaDataChangeConsumer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.ddmp.data.entity.RecentFileMeta;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DataObserverManager {
    private static final String TAG = "DataObserverManager";

    /**
     * Wait limit, in seconds, that getRecentFiles gives a reply before it gives up.
     */
    private static final long FUTURE_TIME_OUT = 5;

    /**
     * Metadata watchers keyed by the id built in watchDataSync; notifyObserver walks it and
     * clearDiedWatchers prunes it.
     */
    private final Map<String, MetaDataWatcher> watcherMap = new ConcurrentHashMap<>();

    /**
     * Held so that linking or unlinking a death recipient and the map change that goes with it
     * happen as one step; reads in notifyObserver and clearDiedWatchers don't take it.
     */
    private final Object watcherMapLock = new Object();

    /**
     * Auto-sync callbacks keyed by the id built in registerAutoSyncDataChangeCallback; entries go
     * away on unregister or, by package prefix, when a metadata watcher from the same package
     * dies.
     */
    private final Map<String, AutoSyncCallback> autoSyncMap = new ConcurrentHashMap<>();

    /**
     * Outer key is the device id and inner key is the request UUID, so several requests to one
     * device can wait at once.
     */
    private final Map<String, Map<String, RecentFileFuture<ArrayList<RecentFileMeta>>>>
            recentFileFutures = new ConcurrentHashMap<>();

    /**
     * One instance is linked to every watcher, so binderDied can't tell which binder died and has
     * to ping them all.
     */
    public final class WatcherDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public final void binderDied() {
            clearDiedWatchers();
        }
    }

    private final WatcherDeathRecipient deathRecipient = new WatcherDeathRecipient();

    private DataMessageHolder proxyManager;

    /**
     * requestId holds the same UUID that keys the future in recentFileFutures.
     */
    public static final class RecentFileFuture<T> extends LatchFuture<T> {
        public String requestId;
    }

    public DataObserverManager(DataMessageHolder proxyManager) {
        this.proxyManager = proxyManager;
    }

    /**
     * Removes every watcher whose binder no longer answers a ping, then all auto-sync callbacks
     * whose key starts with the same package, then tells the data service to release that
     * package's resources.
     */
    private void clearDiedWatchers() {
        for (Map.Entry<String, MetaDataWatcher> entry : watcherMap.entrySet()) {
            if (!entry.getValue().asBinder().pingBinder()) {
                watcherMap.remove(entry.getKey());
                DataSyncLog.logInfo(TAG, "clear dead client: " + entry.getKey());
                String registerPackageName = "";
                // For example "pkgA@app1@db1@dev1" gives "pkgA"; a key with no "@" leaves the
                // package empty.
                String[] splitPackageList = entry.getKey().split("@");
                if (splitPackageList.length > 1) {
                    registerPackageName = splitPackageList[0];
                }
                String currentPackageName;
                // Removing entries during the loop is allowed because ConcurrentHashMap iterators
                // are weakly consistent and never throw ConcurrentModificationException.
                for (Map.Entry<String, AutoSyncCallback> autoSyncMapEntry : autoSyncMap.entrySet()) {
                    currentPackageName = "";
                    String[] splitList = autoSyncMapEntry.getKey().split("@");
                    if (splitList.length > 1) {
                        currentPackageName = splitList[0];
                    }
                    if (currentPackageName.equals(registerPackageName)) {
                        DataSyncLog.logInfo(TAG, "remove auto sync watchers: " + currentPackageName);
                        autoSyncMap.remove(autoSyncMapEntry.getKey());
                    }
                }
                // Called even when no package could be split out, in which case the empty string
                // is passed.
                proxyManager.dataMessageService.cleanDiedResource(registerPackageName);
            }
        }
    }
    /**
     * Returns null both when the device has no inner map and when no future is stored under that
     * id.
     */
    private RecentFileFuture<ArrayList<RecentFileMeta>> getFutureFromMap(String deviceId,
                                                                         String appId) {
        Map<String, RecentFileFuture<ArrayList<RecentFileMeta>>> futureMap =
                recentFileFutures.get(deviceId);
        if (futureMap == null) {
            return null;
        }
        DataSyncLog.logInfo(TAG, "getFutureFromMap: deviceId: " + DataSyncLog.mask(deviceId)
                + ", appId: " + appId);
        return futureMap.get(appId);
    }

    /**
     * Calls every auto-sync callback whose app id, database name and device id all equal the
     * message's fields.
     */
    private void handleAutoSyncMessage(AutoSyncMessage autoSyncMessage) {
        DataSyncLog.logInfo(TAG, "handleAutoSyncMessage: " + autoSyncMessage);
        if (autoSyncMessage == null) {
            return;
        }
        DataSyncLog.logInfo(TAG, "handleAutoSyncMessage autoSyncMap size is : "
                + autoSyncMap.size());
        autoSyncMap.entrySet().forEach(
                item -> {
                    String id = item.getKey();
                    DataSyncLog.logInfo(TAG, "handleAutoSyncMessage id : "
                            + DataSyncLog.mask(id));
                    String packageName = "";
                    String requestAppId = "";
                    String requestDbName = "";
                    String requestDeviceId = "";

                    // Keys are clientId@appId@dbName@deviceId, as registerAutoSyncDataChangeCallback
                    // builds them. Any other key keeps empty fields.
                    String[] splitKey = id.split("@");
                    if (splitKey.length == 4) {
                        packageName = splitKey[0];
                        requestAppId = splitKey[1];
                        requestDbName = splitKey[2];
                        requestDeviceId = splitKey[3];
                    }

                    DataSyncLog.logInfo(TAG, "begin to notify packagename: " + packageName
                            + " requestappId: " + requestAppId + "requestdbName: "
                            + requestDbName + "requestDeviceId: "
                            + DataSyncLog.mask(requestDeviceId));

                    if (requestAppId.equals(autoSyncMessage.appId)
                            && autoSyncMessage.dbName.equals(requestDbName)
                            && requestDeviceId.equals(autoSyncMessage.deviceId)) {
                        AutoSyncCallback watcher = item.getValue();
                        try {
                            DataSyncLog.logInfo(TAG, "begin to notify "
                                    + DataSyncLog.mask(autoSyncMessage.deviceId)
                                    + " to watcher:" + DataSyncLog.mask(id));
                            watcher.onAutoSyncChanged(autoSyncMessage.deviceId,
                                    autoSyncMessage.appId, autoSyncMessage.dbName);
                        } catch (RemoteException | RuntimeException e) {
                            DataSyncLog.logError(TAG, "Exception: " + e.getLocalizedMessage());
                        }
                    } else {
                        DataSyncLog.logInfo(TAG, "not need to notify.");
                    }
                }
        );
    }

    /**
     * Converts a file-transfer message into a MetaDataChangeNotification and offers it to every
     * metadata watcher.
     */
    private void handleDataSyncMessage(FileTransferMessage fileTransferMessage) {
        DataSyncLog.logInfo(TAG, "handleDataSyncMessage start");
        if (fileTransferMessage == null) {
            return;
        }
        FileDescriptor fd = fileTransferMessage.fileDescriptor;
        MetaDataChangeNotification notification = new MetaDataChangeNotification();
        notification.deviceId = fileTransferMessage.deviceId;
        notification.packageName = fileTransferMessage.targetAppId;
        notification.dbName = fileTransferMessage.dbName;
        notification.appId = fileTransferMessage.requestAppId;
        notification.mimeType = fileTransferMessage.fileName;
        // An error message carries no descriptor; the watchers then get the error code alone.
        if (fd != null) {
            try {
                // dup gives the notification its own descriptor, so it doesn't share the message's
                // descriptor; if dup fails, the notification still goes out with no descriptor.
                notification.fileDescriptor = ParcelFileDescriptor.dup(fd);
            } catch (IOException e) {
                DataSyncLog.logInfo(TAG, "handleDataSyncMessage setFd dup error: " + e.getMessage());
            }
        }
        notification.errorCode = fileTransferMessage.errorCode;
        DataSyncLog.logInfo(TAG, "handleDataSyncMessage notifyObserver start, errorCode is: "
                + notification.errorCode);
        // The notification's appId, which was taken from requestAppId, is passed as the third
        // argument.
        notifyObserver(notification, notification.packageName, notification.appId);
    }

    /**
     * Completes the pending getRecentFiles call whose future is stored under this device id and
     * the reply's uuid.
     */
    private void handleRecentFileMessage(RecentFilesMessage recentFilesMessage) {
        DataSyncLog.logInfo(TAG, "handleRecentFileMessage: " + recentFilesMessage);
        if (recentFilesMessage == null) {
            return;
        }
        ArrayList<RecentFileMeta> recentFiles = recentFilesMessage.recentFiles;
        DataSyncLog.logInfo(TAG, "recentFiles.size(): " + recentFiles.size());
        for (RecentFileMeta item : recentFiles) {
            DataSyncLog.logInfo(TAG, "recentFiles: " + item);
        }

        String deviceId = recentFilesMessage.deviceId;
        String maskDeviceId = DataSyncLog.mask(deviceId);
        String uuid = recentFilesMessage.uuid;
        DataSyncLog.logInfo(TAG, "getFutureFromMap deviceId: " + maskDeviceId + " appId:" + uuid);
        // The reply's uuid is used as the inner-map key, matching the UUID getRecentFiles stored.
        RecentFileFuture<ArrayList<RecentFileMeta>> future = getFutureFromMap(deviceId, uuid);
        if (future == null) {
            DataSyncLog.logError(TAG, "handleRecentFileMessage future of deviceId id: "
                    + DataSyncLog.mask(deviceId) + " appId: " + uuid + " not exist");
            return;
        }

        // Only the first reply sets the result; once the latch is at zero, a repeated reply is
        // ignored.
        if (future.latch.getCount() != 0L) {
            future.result = recentFiles;
            future.latch.countDown();
        }
        DataSyncLog.logInfo(TAG, "future.set count: " + recentFiles.size());
    }

    /**
     * Delivers the notification to one watcher only when all four key fields match. Key layout
     * read, as watchDataSync builds it: part 0 local package, 1 device id, 2 app id, 3 db name.
     */
    public static void notifyRegisteredWatcher(String packageName,
                                         MetaDataChangeNotification notification,
                                         String appid,
                                         Map.Entry<String, MetaDataWatcher> item) {
        String localPackageName = "";
        String registerDeviceId = "";
        String registerAppId = "";
        String registerDbName = "";

        // A key that doesn't split into exactly four parts leaves all four fields empty.
        String[] splitKey = item.getKey().split("@");
        if (splitKey.length == 4) {
            localPackageName = splitKey[0];
            registerDeviceId = splitKey[1];
            registerAppId = splitKey[2];
            registerDbName = splitKey[3];
        }

        DataSyncLog.logInfo(TAG, "begin to notify register packagename: " + registerAppId +
                " requestappId: " + packageName +
                " register deviceId: " + DataSyncLog.mask(notification.deviceId) +
                " register db name: " + registerDbName +
                " request dbName: " + notification.dbName +
                " register localPackageName: " + localPackageName +
                " request appid: " + appid);

        // Note the pairing: the packageName argument is checked against part 2, and appid against
        // part 0.
        if (packageName.equals(registerAppId) && registerDeviceId.equals(notification.deviceId)
                && registerDbName.equals(notification.dbName) && localPackageName.equals(appid)) {
            MetaDataWatcher watcher = item.getValue();
            try {
                watcher.onMetaDataChanged(notification);
            } catch (RemoteException | RuntimeException e) {
                DataSyncLog.logError(TAG, "Exception: " + e.getLocalizedMessage());
            }
        } else {
            DataSyncLog.logInfo(TAG, "current notify not equals request");
        }
    }

    /**
     * Undoes the link made in watchDataSync; the recipient must be the same shared instance for
     * unlinkToDeath to find it.
     */
    private void unlinkDeathRecipient(MetaDataWatcher watcher) {
        WatcherDeathRecipient recipient = this.deathRecipient;
        IBinder iBinder = watcher.asBinder();
        if (iBinder != null) {
            try {
                iBinder.unlinkToDeath(recipient, 0);
            } catch (NoSuchElementException e) {
                DataSyncLog.logError(TAG, "death link does not exist");
            }
        }
    }

    /**
     * Offers the notification to each watcher entry through MetaDataChangeConsumer.
     */
    private void notifyObserver(MetaDataChangeNotification notification, String packageName, String dbName) {
        watcherMap.entrySet().forEach(new MetaDataChangeConsumer(notification, packageName, dbName));
    }

    private void putFutureIntoMap(String deviceId, String appId,
                                  RecentFileFuture<ArrayList<RecentFileMeta>> future) {
        // putIfAbsent followed by get means concurrent requests for one device end up in the same
        // inner map.
        recentFileFutures.putIfAbsent(deviceId, new ConcurrentHashMap<>());
        Map<String, RecentFileFuture<ArrayList<RecentFileMeta>>> futureMap =
                recentFileFutures.get(deviceId);
        if (futureMap != null) {
            futureMap.put(appId, future);
            DataSyncLog.logInfo(TAG, "putFutureIntoMap: done, deviceId: "
                    + DataSyncLog.mask(deviceId) + ", appId: " + appId);
        }
    }

    /**
     * The inner map stays in place even after its last future is removed.
     */
    private void removeFutureFromMap(String nodeId, String appId) {
        Map<String, RecentFileFuture<ArrayList<RecentFileMeta>>> futureMap =
                recentFileFutures.get(nodeId);
        if (futureMap == null) {
            return;
        }
        futureMap.remove(appId);
        DataSyncLog.logInfo(TAG, "removeFutureFromMap: nodeId: " + DataSyncLog.mask(nodeId)
                + ", appId: " + appId);
    }

    /**
     * Blocks the calling thread for up to FUTURE_TIME_OUT seconds. A timeout or interruption is
     * rethrown as a RuntimeException wrapping the cause.
     */
    public ArrayList<RecentFileMeta> getRecentFiles(String deviceId) {
        DataSyncLog.logInfo(TAG, "getRecentFiles");
        // The future goes into the map before the request is sent, so an early reply can still
        // find it.
        RecentFileFuture<ArrayList<RecentFileMeta>> future = new RecentFileFuture<>();
        String uuid = UUID.randomUUID().toString();
        future.requestId = uuid;
        DataSyncLog.logInfo(TAG, "putFutureIntoMap deviceId: " + DataSyncLog.mask(deviceId)
                + " uuid:" + uuid);
        putFutureIntoMap(deviceId, uuid, future);
        proxyManager.dataMessageService.constructRecentFileRequestMessage(deviceId, uuid);
        ArrayList<RecentFileMeta> result = null;
        try {
            result = future.get(FUTURE_TIME_OUT, TimeUnit.SECONDS);
        } catch (InterruptedException | TimeoutException e) {
            throw new RuntimeException(e);
        } finally {
            // Answered or not, the request is over; a late reply then finds no future.
            removeFutureFromMap(deviceId, uuid);
        }
        // Reaching this line means the future returned before the timeout.
        DataSyncLog.logInfo(TAG, "getRecentFiles future.get size: " + result.size());
        return result;
    }

    /**
     * With EventBus's default thread mode, this runs on the thread that posted the message.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onMessageEvent(BaseMessage message) {
        DataSyncLog.logInfo(TAG, "onMessageEvent");
        // The three checks are independent ifs, so a message object is dispatched by each type it
        // is an instance of.
        if (message instanceof FileTransferMessage) {
            handleDataSyncMessage((FileTransferMessage) message);
        }

        if (message instanceof AutoSyncMessage) {
            handleAutoSyncMessage((AutoSyncMessage) message);
        }

        if (message instanceof RecentFilesMessage) {
            handleRecentFileMessage((RecentFilesMessage) message);
        }
    }

    /**
     * Returns -1 when appid is empty or callback is null; otherwise it returns the data service's
     * result, and the callback is stored only when that result is 0.
     */
    public int registerAutoSyncDataChangeCallback(String packageName, String appid,
                                                  String deviceId, String requestAppId,
                                                  String dbName, IBinder callback) {
        int result = -1;
        if (TextUtils.isEmpty(appid) || callback == null) {
            return result;
        }

        // 1 asks the data service to turn auto-sync on; unregister sends 0.
        int autoSync = 1;
        result = proxyManager.dataMessageService.constructAutoSyncRequestMessage(
                packageName, deviceId, requestAppId, dbName, autoSync);
        if (result == 0) {
            // The id is built from appid, requestAppId and dbName joined by "@", with deviceId
            // appended through appendToString using "@".
            String id = DccSecurityUtils.appendToString(new StringBuilder().append(appid).append("@")
                    .append(requestAppId).append("@").append(dbName), "@", deviceId);
            // queryLocalInterface returns a local object only when the callback lives in this
            // process; otherwise a Proxy wraps the binder for cross-process calls.
            IInterface iInterface = callback.queryLocalInterface(
                    "com.hihonor.ddmp.data.callback.IAutoSyncDataChangeCallback");
            AutoSyncCallback watcher = ((callback == null) || !(iInterface instanceof AutoSyncCallback))
                    ? new AutoSyncCallback.Stub.Proxy(callback) : ((AutoSyncCallback) iInterface);
            // An existing callback under the same id is replaced; no death link is made for
            // auto-sync callbacks.
            autoSyncMap.put(id, watcher);
        }

        DataSyncLog.logInfo(TAG, "registerAutoSyncDataChangeCallback autoSyncMap size is : "
                + autoSyncMap.size());
        return result;
    }

    /**
     * Finds the @Subscribe methods of this instance's class (cached per class) and registers
     * them with the default EventBus.
     */
    public void start() {
        // Must be called before messages are posted; an instance registered twice makes EventBus
        // throw.
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters this instance from the default EventBus and drops all metadata watchers.
     */
    public void stop() {
        DataSyncLog.logInfo(TAG, "device observer manager stop");


        // Logs a warning, and does not throw, when this instance isn't registered.
        EventBus.getDefault().unregister(this);
        // Unlinking happens under the lock so that a concurrent watchDataSync or unwatchDataSync
        // sees a consistent map.
        synchronized (watcherMapLock) {
            watcherMap.values().forEach(this::unlinkDeathRecipient);
            watcherMap.clear();
        }
    }

    /**
     * Removes the callback locally first, then sends the off request; the service's result isn't
     * checked.
     */
    public void unregisterAutoSyncDataChangeCallback(
            String packageName, String appid, String deviceId, String requestAppId,
            String dbName, IBinder callback) {
        if (TextUtils.isEmpty(appid) || callback == null) {
            return;
        }
        String id = DccSecurityUtils.appendToString(new StringBuilder().append(appid).append("@")
                .append(requestAppId).append("@").append(dbName), "@", deviceId);
        autoSyncMap.remove(id);
        int autoSync = 0;
        proxyManager.dataMessageService.constructAutoSyncRequestMessage(packageName, deviceId, requestAppId,
                dbName, autoSync);
        DataSyncLog.logInfo(TAG, "unregisterAutoSyncDataChangeCallback autoSyncMap size is : "
                + autoSyncMap.size());
    }

    /**
     * Rebuilds the same id as watchDataSync from the same four arguments, so they must match what
     * was passed at registration.
     */
    public void unwatchDataSync(String packageName, String requestAppId, String dbName, String deviceid) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        String id = DccSecurityUtils.appendToString(new StringBuilder().append(packageName).append("@")
                .append(requestAppId).append("@").append(dbName), "@", deviceid);
        DataSyncLog.logInfo(TAG, "unsubscribeDeviceWatcher:" + packageName);
        synchronized (this.watcherMapLock) {
            // The removed watcher is unlinked from the shared death recipient only if it was
            // present.
            IInterface iInterface = watcherMap.remove(id);
            if (iInterface != null) {
                unlinkDeathRecipient((MetaDataWatcher) iInterface);
            }
        }
    }

    /**
     * Registers a metadata watcher under packageName@requestAppId@dbName plus deviceid, and links
     * it to the shared death recipient so clearDiedWatchers runs if its process dies.
     */
    public void watchDataSync(String packageName, String requestAppId, String dbName, String deviceid, IBinder callback) {
        if (TextUtils.isEmpty(packageName) || callback == null) {
            return;
        }
        String id = DccSecurityUtils.appendToString(new StringBuilder().append(packageName).append("@")
                .append(requestAppId).append("@").append(dbName), "@", deviceid);
        DataSyncLog.logInfo(TAG, "subscribeDeviceWatcher:" + packageName);
        synchronized (this.watcherMapLock) {
            WatcherDeathRecipient recipient = this.deathRecipient;
            try {
                // If linking fails, the watcher is still stored but won't trigger
                // clearDiedWatchers.
                callback.linkToDeath(recipient, 0);
            } catch (RemoteException e) {
                DataSyncLog.logError(TAG, "failed to link death to binder");
            }

            IInterface iInterface =
                    callback.queryLocalInterface(
                            "com.hihonor.ddmp.data.notification.IMetaDataWatcher");
            // put replaces any watcher already stored under the same id.
            watcherMap.put(id,
                    (iInterface == null || !(iInterface instanceof MetaDataWatcher))
                            ? new MetaDataWatcher.Stub.Proxy(callback) :
                            ((MetaDataWatcher) iInterface));
        }

    }
}
