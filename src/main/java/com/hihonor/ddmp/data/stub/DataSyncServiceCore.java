/*
 * Implements the data-sync Binder service. Each incoming call waits for the DeviceManager
 * connection and passes a caller permission check. The method then validates its request fields
 * and forwards to the message service or the observer manager held by DataMessageHolder.
 * readyLatch links the asynchronous connect callback, which starts the subsystems, with
 * onTransact, which holds callers until that happens. requestSync records a start time per device,
 * owner app, slave app and database, and importDbFinished consumes it to report elapsed time
 * alongside any fault. Metadata watchers are told the service version and the business check
 * result before they are registered.
 */
package com.hihonor.ddmp.data.stub;

import app.quavovik.DccSecurityUtils;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.ddmp.common.BusinessConfig;
import com.hihonor.ddmp.communication.Communicator;
import com.hihonor.ddmp.data.ErrorCode;
import com.hihonor.ddmp.data.IDataSyncService;
import com.hihonor.ddmp.data.authority.PermissionChecker;
import com.hihonor.ddmp.data.entity.MessageType;
import com.hihonor.ddmp.data.entity.ServiceMessage;
import com.hihonor.ddmp.data.notification.DataObserverManager;
import com.hihonor.ddmp.data.notification.MetaDataWatcher;
import com.hihonor.ddmp.data.notification.MetaDataWatchRequest;
import com.hihonor.ddmp.data.request.AutoSyncDataChangeRequest;
import com.hihonor.ddmp.data.request.DataSyncRequest;
import com.hihonor.ddmp.data.request.GetUdidRequest;
import com.hihonor.ddmp.data.request.ImportDbFinishedRequest;
import com.hihonor.ddmp.data.request.WindowsUserIdRequest;
import com.hihonor.ddmp.dfx.DBFaultInfo;
import com.hihonor.ddmp.dfx.DBSyncStatisticInfo;
import com.hihonor.ddmp.dfx.DFXReporter;
import dcc.dataservice.DataMessageHolder;
import datasync.DataSyncLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DataSyncServiceCore extends IDataSyncService.Stub {
    private static final String TAG = "DataSyncServiceCore";
    /**
     * Longest wait for the DeviceManager connection, in milliseconds, before a call goes ahead
     * anyway.
     */
    private static final long READY_TIMEOUT = 5000L;
    private final Context context;
    private final DataMessageHolder proxyManager;
    private final DataObserverManager dataObserverManager;
    private final PermissionChecker permissionChecker;
    /**
     * Counted down once, after start() has run; a zero count also marks the service as started.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * Start time in epoch milliseconds per sync key, written by requestSync and removed by
     * importDbFinished. It is a concurrent map because Binder calls run on several pool threads.
     */
    private final Map<String, Long> dbSyncTime = new ConcurrentHashMap<>();
    public DataSyncServiceCore(Context context) {
        this.context = context;
        // Subsystems are built here but not started; start() runs only from the connect callback.
        proxyManager = new DataMessageHolder(context);
        dataObserverManager = new DataObserverManager(proxyManager);
        permissionChecker = new PermissionChecker(context);
        BusinessConfig.getInstance().init(context);
        Communicator.init(context, new Communicator.ConnectCallback() {
            @Override
            public void onConnected() {
                DataSyncServiceCore core = DataSyncServiceCore.this;
                // If onConnected is called again after the latch reached zero, it returns early,
                // so start() runs once per instance.
                if (core.readyLatch.getCount() == 0L) {
                    // Already started, ignore
                    return;
                }
                core.start();
                // Counting down only after start() means callers released in onTransact find the
                // subsystems already started.
                core.readyLatch.countDown();
                DataSyncLog.logInfo(TAG, "connect DeviceManager success");
            }
        });
    }

    /**
     * 按 key 处理简单数据请求，目前仅处理获取最近文件
     */
    @Override
    public void getSimpleData(Bundle data) {
        // Only the key "getRecentFilesKey" is acted on; other keys are ignored.
        if (data == null || data.keySet() == null) {
            DataSyncLog.logInfo(TAG, "getSimpleData: data is null.");
            return;
        }
        Set<String> keys = data.keySet();
        for (String key : keys) {
            switch (key) {
                case "getRecentFilesKey":
                    DataSyncLog.logInfo(TAG, "getRecentFiles");
                    // The nested bundle supplies the deviceId and also receives the result list
                    // under "getRecentFilesKeyResult". A missing nested bundle skips the key
                    // without writing anything.
                    Bundle byteBundle = data.getBundle("getRecentFilesKey");
                    if (null == byteBundle) {
                        break;
                    }
                    String deviceId = byteBundle.getString("deviceId");
                    ArrayList recentFileList = dataObserverManager.getRecentFiles(
                            deviceId);
                    DataSyncLog.logInfo(TAG,
                            "getSimpleData recentFile size: " + recentFileList.size());
                    byteBundle.putParcelableArrayList(
                            "getRecentFilesKeyResult", recentFileList);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 使用 nodeId 作为参数获取 udid
     */
    @Override
    public String getUdidByNodeId(GetUdidRequest request) {
        // Returns an empty string, not null, for a missing request or empty nodeId. Only nodeId is
        // read from the request.
        if (request == null) {
            DataSyncLog.logWarn(TAG, "getUdidByNodeId: request is null");
            return "";
        }

        String nodeId = request.nodeId;
        if (TextUtils.isEmpty(nodeId)) {
            DataSyncLog.logWarn(TAG, "getUdidByNodeId: invalid params");
            return "";
        }

        return proxyManager.dataMessageService.getUdidByNodeId(nodeId);
    }

    /**
     * 获取对端 Windows 设备的 userId
     */
    @Override
    public String getWindowsUserId(WindowsUserIdRequest request) {
        if (request == null) {
            DataSyncLog.logWarn(TAG, "getWindowsUserId: request is null");
            return "";
        }

        String deviceId = request.deviceId;
        String requestAppId = request.appId;
        // Both IDs are required; if either is empty, the method returns an empty string without
        // contacting the message service.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(requestAppId)) {
            DataSyncLog.logWarn(TAG, "invalid params");
            return "";
        }
        DataSyncLog.logInfo(TAG,
                "getWindowsUserId, deviceId: " + DataSyncLog.mask(deviceId)
                        + ", requestAppId: " + requestAppId);
        return proxyManager.dataMessageService.getWindowsUserId(deviceId, requestAppId);
    }

    /**
     * 导入数据库完成接口
     */
    @Override
    public void importDbFinished(ImportDbFinishedRequest request) {
        if (request == null) {
            DataSyncLog.logWarn(TAG, "importDbFinished: request is null");
            return;
        }
        // May hold a UDID or a node ID. The same value feeds the product-info lookup, the fault
        // report, the statistic and the sync-time key.
        String udidOrNodeId = request.deviceId;
        String dbOwnerAppId = request.dbOwnerAppId;
        String dbSlaveAppId = request.dbSlaveAppId;
        String dbName = request.dbName;
        int errCode = (int) request.errCode;
        List<String> productInfo = Communicator.getDeviceProductInfo(udidOrNodeId);
        String deviceProType = "";
        String deviceProVersion = "";
        String deviceProId = "";
        // An empty product-info list leaves type, version and ID as empty strings. Otherwise the
        // first three entries are taken in that order.
        if (!productInfo.isEmpty()) {
            deviceProType = productInfo.get(0);
            deviceProVersion = productInfo.get(1);
            deviceProId = productInfo.get(2);
        }
        // All four identifiers must be non-empty; otherwise nothing is forwarded or reported.
        if (TextUtils.isEmpty(udidOrNodeId) || TextUtils.isEmpty(dbOwnerAppId)
                || TextUtils.isEmpty(dbSlaveAppId) || TextUtils.isEmpty(dbName)) {
            DataSyncLog.logWarn(TAG, "importDbFinished: invalid params");
            return;
        }
        proxyManager.dataMessageService.importDbFinished(request);

        ErrorCode errorCode = ErrorCode.fromCode(errCode);
        // A fault is reported for any code except full check success, incremental check success or
        // no-need-to-sync. The performance statistic below is reported for every request that
        // passed validation.
        if (errorCode != ErrorCode.DBCHECK_ALL_SUCCESS && errorCode != ErrorCode.DBCHECK_INCRE_SUCCESS && errorCode != ErrorCode.NO_NEED_TO_SYNC) {
            DBFaultInfo faultInfo = new DBFaultInfo(errCode, udidOrNodeId,
                    dbOwnerAppId, dbSlaveAppId, dbName, 0, deviceProType, deviceProVersion, deviceProId);
            // 上报数据库同步失败统计
            DFXReporter.reportSyncDataBaseFault(faultInfo);
        }

        // Built the same way as in requestSync, so a finish matches the start recorded for the
        // same device, owner app, slave app and database.
        String key = DccSecurityUtils.appendToString(new StringBuilder().append(udidOrNodeId).append("_")
                .append(dbOwnerAppId).append("_").append(dbSlaveAppId), "_", dbName);
        // Stays -1 when no start time was recorded, such as a finish without a matching
        // requestSync or a second finish for the same key. Example: a start at 1000 ms and a
        // finish at 4500 ms give a costTime of 3500 ms.
        long costTime = -1L;
        // Uses remove rather than get, so the entry is consumed and finished syncs do not
        // accumulate in the map.
        Long startTime = dbSyncTime.remove(key);
        if (startTime != null) {
            costTime = System.currentTimeMillis() - startTime;
        }
        String proId = Communicator.getDeviceProId(udidOrNodeId);
        DBSyncStatisticInfo statisticInfo = new DBSyncStatisticInfo(dbOwnerAppId, errCode, costTime,
                udidOrNodeId, proId, dbSlaveAppId, dbName, 0L, deviceProType, deviceProVersion, deviceProId);
        // 上报数据库同步性能统计
        DFXReporter.reportDBSyncStatistic(statisticInfo, context);
    }

    /**
     * 等待服务就绪并校验调用方权限
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        try {
            // On timeout a fault is reported, but the call still goes on to the permission check,
            // possibly before start() has run.
            if (!readyLatch.await(READY_TIMEOUT, TimeUnit.MILLISECONDS)) {
                DFXReporter.reportSyncDataBaseFault(
                        new DBFaultInfo(372001002, 0));
            }
            // Uses the identity of the process making this Binder call, checked before the
            // generated stub dispatches the transaction code.
            int pid = Binder.getCallingPid();
            int uid = Binder.getCallingUid();
            if (permissionChecker.allowToAccessDataSyncService(uid, pid)) {
                return super.onTransact(code, data, reply, flags);
            }
            // A caller that fails the check gets a SecurityException instead of a result.
            throw new SecurityException("permission denied.");
        } catch (InterruptedException e) {
            throw new IllegalStateException("connect DeviceManager service timeout.");
        }
    }

    /**
     * 自动同步监听者注册接口
     */
    @Override
    public int registerAutoSyncDataChangeCallback(AutoSyncDataChangeRequest request) {
        // Returns -1 for a null request, any empty string field or a null callback. Otherwise it
        // returns the observer manager's result.
        if (request == null) {
            DataSyncLog.logWarn(TAG, "registerAutoSyncDataChangeCallback: request is null");
            return -1;
        }
        String businessId = request.businessId;
        String clientId = request.clientId;
        String deviceId = request.deviceId;
        String appId = request.appId;
        String dbName = request.dbName;
        IBinder callback = request.callback;

        if (TextUtils.isEmpty(businessId) || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(
                deviceId) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(dbName)
                || callback == null) {
            DataSyncLog.logWarn(TAG, "registerAutoSyncDataChangeCallback: invalid params");
            return -1;
        }

        // toString masks the device ID in this log line.
        DataSyncLog.logInfo(TAG, "registerAutoSyncDataChangeCallback " + request);
        return dataObserverManager.registerAutoSyncDataChangeCallback(businessId,
                clientId, deviceId, appId, dbName, callback);
    }

    /**
     * 数据库同步请求
     */
    @Override
    public void requestSync(DataSyncRequest request) {
        if (request == null) {
            DataSyncLog.logWarn(TAG, "requestSync: request is null");
            return;
        }

        String clientId = request.clientId;
        String deviceId = request.deviceId;
        String dbOwnerAppId = request.dbOwnerAppId;
        String dbSlaveAppId = request.dbSlaveAppId;
        String dbName = request.dbName;
        String opType = request.opType;
        // All six strings are required; sharedVersion, isSyncKeyData and direction are forwarded
        // without checks.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(
                dbOwnerAppId) || TextUtils.isEmpty(dbSlaveAppId) || TextUtils.isEmpty(dbName)
                || TextUtils.isEmpty(opType)) {
            DataSyncLog.logWarn(TAG, "requestSync: invalid params");
            return;
        }
        long sharedVersion = request.sharedVersion;
        boolean isSyncKeyData = request.isSyncKeyData;
        int direction = request.direction;
        DataSyncLog.logInfo(TAG, "requestSync param deviceId: " + DataSyncLog.mask(deviceId) + ", targetAppId: "
                + dbSlaveAppId + " dbName: " + dbName);
        // Elapsed time for this sync is measured from here until importDbFinished is called with
        // the same device, owner app, slave app and database.
        proxyManager.dataMessageService.constructAndSendMetaDataRequestMessage(clientId,
                deviceId, dbOwnerAppId, dbSlaveAppId, dbName, sharedVersion, isSyncKeyData, opType,
                direction);

        // 记录数据库同步开始的时间
        String key = DccSecurityUtils.appendToString(new StringBuilder().append(deviceId).append("_")
                .append(dbOwnerAppId).append("_").append(dbSlaveAppId), "_", dbName);
        long currentTime = System.currentTimeMillis();
        // putIfAbsent keeps the earliest start when the same sync is requested again before it
        // finishes, so the reported cost covers the whole wait.
        dbSyncTime.putIfAbsent(key, currentTime);
    }

    /**
     * Starts the reporter before the message service and the observer manager; called once from
     * the connect callback.
     */
    public void start() {
        DFXReporter.start(context);
        proxyManager.dataMessageService.start();
        dataObserverManager.start();
    }

    /**
     * Stops the message service and observer manager first, then tears down Communicator and the
     * reporter.
     */
    public void stop() {
        proxyManager.dataMessageService.stop();
        dataObserverManager.stop();
        Communicator.onDestroy();
        DFXReporter.stop();
    }

    /**
     * 取消注册自动同步监听者
     */
    @Override
    public void unregisterAutoSyncDataChangeCallback(AutoSyncDataChangeRequest request) {
        if (request == null) {
            DataSyncLog.logWarn(TAG, "registerAutoSyncDataChangeCallback: request is null");
            return;
        }
        String businessId = request.businessId;
        String clientId = request.clientId;
        String deviceId = request.deviceId;
        String appId = request.appId;
        String dbName = request.dbName;
        IBinder callback = request.callback;

        // Unlike registration, this check accepts a null callback and passes it on to the observer
        // manager.
        if (TextUtils.isEmpty(businessId) || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(
                deviceId) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(dbName)) {
            DataSyncLog.logWarn(TAG, "unregisterAutoSyncDataChangeCallback: invalid params");
            return;
        }

        DataSyncLog.logInfo(TAG, "unregisterAutoSyncDataChangeCallback " + request);
        dataObserverManager.unregisterAutoSyncDataChangeCallback(businessId, clientId, deviceId,
                appId, dbName, callback);
    }

    /**
     * 取消监听元数据的变化
     */
    @Override
    public void unwatchMetaDataChange(MetaDataWatchRequest watcher) {
        if (watcher == null) {
            DataSyncLog.logError(TAG, "unwatchMetaDataChange: watcher is null.");
            return;
        }

        String clientId = watcher.clientId;
        String deviceId = watcher.deviceId;
        String dbName = watcher.dbName;
        String metaDataName = watcher.metaDataName;

        // metaDataName is required here but is not part of the unwatch key, while targetAppId is
        // part of the key but is not checked.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(dbName)
                || TextUtils.isEmpty(dbName)
                || TextUtils.isEmpty(metaDataName)) {
            DataSyncLog.logWarn(TAG, "unwatchMetaDataChange: invalid params");
            return;
        }

        // The key is built as in watchMetaDataChange: client, device, target app, database.
        dataObserverManager.unwatchDataSync(clientId, deviceId, watcher.targetAppId, dbName);
    }

    /**
     * 监听元数据的变化
     */
    @Override
    public void watchMetaDataChange(MetaDataWatchRequest watchRequest) throws RemoteException {
        if (watchRequest == null) {
            DataSyncLog.logWarn(TAG, "watchMetaDataChange: watcher is null.");
            return;
        }

        String clientId = watchRequest.clientId;
        // May hold a device ID or a node ID.
        String deviceIdOrNodeId = watchRequest.deviceId;
        String dbName = watchRequest.dbName;
        String metaDataName = watchRequest.metaDataName;
        String requestAppId = watchRequest.requestAppId;
        String targetAppId = watchRequest.targetAppId;

        if (TextUtils.isEmpty(requestAppId) || TextUtils.isEmpty(targetAppId)
                || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(deviceIdOrNodeId)
                || TextUtils.isEmpty(dbName)
                || TextUtils.isEmpty(metaDataName)) {
            DataSyncLog.logWarn(TAG, "watchMetaDataChange: invalid params");
            return;
        }
        DataSyncLog.logInfo(TAG, "clientId: " + clientId + ", version: " + watchRequest.version);
        IBinder watcherBinder = watchRequest.watcher;
        MetaDataWatcher watcher;
        // A null watcher binder is rejected only after field validation, and nothing is sent to
        // the watcher.
        if (watcherBinder == null) {
            DataSyncLog.logWarn(TAG, "watchMetaDataChange: invalid params");
            return;
        } else {
            // 同进程直接使用本地对象，否则通过代理调用
            IInterface localInterface = watcherBinder.queryLocalInterface(
                    "com.hihonor.ddmp.data.notification.IMetaDataWatcher");
            if (localInterface instanceof MetaDataWatcher) {
                watcher = (MetaDataWatcher) localInterface;
            } else {
                watcher = new MetaDataWatcher.Stub.Proxy(watcherBinder);
            }
        }

        // 通知服务版本
        ServiceMessage serviceMessage = new ServiceMessage();
        serviceMessage.type = MessageType.SERVICE_VERSION;
        serviceMessage.simpleInt = proxyManager.dataMessageService.getServiceVersion();
        // The watcher hears the service version first, then the business check result. A
        // RemoteException from either callback ends the call before registration.
        watcher.onServiceMessage(serviceMessage);

        // 通知是否支持当前业务
        ErrorCode result = proxyManager.dataMessageService.checkBusiness(requestAppId, targetAppId);
        // onError receives the result even when it is SUCCESS, so the watcher always learns the
        // outcome.
        watcher.onError(result);

        // 注册监听
        if (result == ErrorCode.SUCCESS) {
            // Keyed by what a received backup is matched on: client (the requesting app),
            // device, target app and database.
            dataObserverManager.watchDataSync(clientId, deviceIdOrNodeId, targetAppId, dbName,
                    watcherBinder);
        }
    }
}
