/*
 * Runs one process-wide service that passes database sync, auto-sync, recent-file and user-id
 * messages between this device and remote devices through the loaded native library. For an
 * outgoing sync, constructAndSendMetaDataRequestMessage checks requestSyncMap, and
 * sendDataSyncRequest sends the native request, marks the key SYNCING and arms a 60 s timeout on
 * its own handler thread. On the answering side, handleReceiveSyncRequest asks the target app's
 * content provider to write the database into a backup file under filesDir, then ships it with
 * sendFile. When a file arrives, handleReceivedFile cancels the timeout and posts a
 * FileTransferMessage on EventBus, and importDbFinished later deletes the file and resets the
 * status to IDEL. requestSyncMap and pendingRequests share the key device@requestApp@targetApp@db,
 * and stop tears down all state and clears the singleton so the next getInstance builds a new one.
 */
package com.hihonor.ddmp.data.communication;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.message.AutoSyncMessage;
import app.message.FileTransferMessage;
import app.message.RecentFilesMessage;

import async.ContentUriFactory;
import async.LatchFuture;

import com.hihonor.ddmp.communication.Communicator;
import com.hihonor.ddmp.data.ErrorCode;
import com.hihonor.ddmp.data.entity.RecentFileMeta;
import com.hihonor.ddmp.data.request.ImportDbFinishedRequest;
import com.hihonor.ddmp.dfx.DBFaultInfo;
import com.hihonor.ddmp.dfx.DBSyncStatisticInfo;
import com.hihonor.ddmp.dfx.DFXReporter;

import datasync.DataSyncLog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 数据通信管理类
 */
public class DataMessageService {
    /**
     * Used both as the log tag and as the name of the handler thread started in the constructor.
     */
    private static final String TAG = "DataMessageService";

    /**
     * 60 000 ms, so 60 s: how long sendDataSyncRequest waits for the remote file before its
     * timeout reports code 372002001.
     */
    private static final long REQUEST_TIMEOUT = 60000;

    /**
     * 5 000 ms: the longest getWindowsUserId blocks waiting for the remote answer.
     */
    private static final long GET_WINDOWS_USER_ID_TIMEOUT = 5000;

    /**
     * Joins the fields of sync keys, future keys and backup file names; split("@") later recovers
     * them by position.
     */
    private static final String SPLIT_REG = "@";

    /**
     * A backup file name has six '@' fields: prefix, local node, remote device, request app,
     * target app, db name. handleReceivedFile splits with the same limit, written as a literal.
     */
    private static final int SPLIT_LIMIT = 6;

    /**
     * First field of every backup file name built in handleReceiveSyncRequest.
     */
    private static final String BACKUP_PREFIX = "backup";

    /**
     * Raw codes below 1000, negatives included, make MessageErrorCodeHandle return 0, so
     * HandleMessageErrorCode passes them through unchanged.
     */
    private static final long LINUX_ERROR_THRESHOLD = 1000;

    /**
     * A raw code whose first three digits are 372 is kept as it is rather than converted by the
     * native mapping.
     */
    private static final String COMMUNICATOR_ERROR_CODE_HEAD = "372";

    /**
     * A raw code whose first three digits are 373 is kept as it is as well.
     */
    private static final String FILE_SYNC_ERROR_CODE_HEAD = "373";

    /**
     * Number of leading digits compared against the two heads above; any code reaching that check
     * is at least 1000, so it has four or more digits.
     */
    private static final int ERROR_CODE_HEAD_LENGTH = 3;

    /**
     * volatile so the unlocked first null check in getInstance sees a fully built instance.
     */
    private static volatile DataMessageService dataMessageService;

    /**
     * Guards creation in getInstance and the reset to null in stop.
     */
    private static final Object COMMU_LOCK = new Object();

    /**
     * Key is remoteDeviceId + "_" + provider URI, so one observer exists per remote device and URI
     * pair.
     */
    private final Map<String, AutoSyncContentObserver> autoSyncObserverMap = new ConcurrentHashMap<>();

    /**
     * Maps a sync key to the token its timeout runnable was posted with; the token lets
     * handleReceivedFile and cleanDiedResource cancel exactly that timeout.
     */
    private final Map<String, Object> pendingRequests = new ConcurrentHashMap<>();

    /**
     * SYNCING blocks a new request for the same key; IDEL or no entry lets it through.
     */
    private final Map<String, SyncStatus> requestSyncMap = new ConcurrentHashMap<>();

    /**
     * Futures waiting for a user-id answer, keyed device@requestAppId; getWindowsUserId adds and
     * removes them.
     */
    private final Map<String, LatchFuture<String>> windowsUserIdFutures = new ConcurrentHashMap<>();

    /**
     * Null when getExternalFilesDir returns null; otherwise the ddmpdatabase directory that holds
     * backup files.
     */
    private final File filesDir;

    private final Context context;

    private final ContentResolver resolver;

    /**
     * Background thread whose looper runs the sync-request timeouts; stop quits it.
     */
    private final HandlerThread handlerThread;

    /**
     * Posts and cancels timeout runnables by token on handlerThread.
     */
    private final Handler handler;

    // File Key
    private static final String DDMP_EXPORT_ERROR = "DDMP_EXPORT_ERROR";

    /**
     * Bundle key for the ParcelFileDescriptor the provider writes the exported database into.
     */
    private static final String DDMP_FILE_DES = "DDMP_FILE_DES";

    /**
     * Bundle keys below carry the request fields to the provider's "sync" call.
     */
    private static final String DDMP_DB_ENCRYPTED = "DDMP_DB_ENCRYPTED";

    private static final String DDMP_PUBLIC_KEY = "DDMP_PUBLIC_KEY";

    private static final String DDMP_REQUEST_APPID = "DDMP_REQUEST_APPID";

    private static final String DDMP_TARGET_APPID = "DDMP_TARGET_APPID";

    private static final String DDMP_DB_SEQUENCEID = "DDMP_DB_SEQUENCEID";

    private static final String DDMP_DB_NAME = "DDMP_DB_NAME";

    static {
        // Runs once when the class is first initialized; every native method below needs this
        // library loaded.
        System.loadLibrary("data_message_service");
    }

    /**
     * Private; instances come only from getInstance, and the Context of the first call is kept for
     * the instance's lifetime.
     */
    private DataMessageService(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();

        File files = context.getExternalFilesDir(null);
        if (files != null) {
            // Example: an external files dir of /storage/x/files gives
            // /storage/x/files/ddmpdatabase.
            String filepath = files.getPath() + "/ddmpdatabase";
            DataSyncLog.logInfo(TAG, "filepath is: " + filepath);
            this.filesDir = new File(filepath);
            if (!filesDir.exists()) {
                // mkdir creates only the last path segment and its result is not checked; a
                // missing parent leaves the directory absent.
                filesDir.mkdir();
            } else {
                DataSyncLog.logInfo(TAG, "files dir exist.");
            }
        } else {
            filesDir = null;
        }

        handlerThread = new HandlerThread(TAG);
        // The thread must run before getLooper, which blocks until that thread's looper exists.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Double-checked locking: later calls return the existing instance and ignore their context
     * argument until stop clears it.
     */
    public static DataMessageService getInstance(Context context) {
        if (dataMessageService == null) {
            synchronized (COMMU_LOCK) {
                if (dataMessageService == null) {
                    dataMessageService = new DataMessageService(context);
                }
            }
        }

        return dataMessageService;
    }

    /**
     * Returns null when fileName resolves outside path. If createNewFile throws, the File is still
     * returned uncreated, and a later FileOutputStream creates it or fails on its own.
     */
    private File createFile(String path, String fileName) {
        File file = null;
        try {
            file = new File(path, fileName);
            if (!isInsideDir(new File(path), file)) {
                DataSyncLog.logError(TAG, "createFile name is outside of files dir");
                return null;
            }
            if (!file.exists()) {
                file.createNewFile();
            }

        } catch (IOException e) {
            DataSyncLog.logError(TAG, "catch an IOException: " + e.getMessage());
        }
        return file;
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. The separator is appended
     * so a base of /a/db does not accept /a/dbx/f; the base directory itself is not counted as
     * inside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            DataSyncLog.logError(TAG, "getCanonicalPath failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * 删除本地备份文件缓存
     */
    private void deleteFileCache() {
        DataSyncLog.logInfo(TAG, "deleteFileCache start");
        // Deletes only direct children; listFiles returns null when the directory is missing or
        // unreadable, and delete fails on non-empty subdirectories.
        File[] files = filesDir.listFiles();
        if (files == null) {
            DataSyncLog.logError(TAG, "deleteFileCache files is null");
            return;
        }
        for (File file : files) {
            DataSyncLog.logInfo(TAG, "deleteFileCache delete ret : " + file.delete());
        }
    }

    /**
     * 处理数据传输中默认的错误，避免错误码为0的时候冗余发送消息
     *
     * @param deviceId {@link String}取值 deviceId
     * @param rc 传输阶段错误码
     */
    private void handleCommunicationError(String deviceId, String requestAppId, String targetAppId, String acl,
        FileDescriptor target, int rc, String fileName) {
        DataSyncLog.logInfo(TAG, "handleCommunicationError rc is: " + rc);
        // Code 0 means success, so no FileTransferMessage is posted for it.
        if (rc == 0) {
            return;
        }
        // Subscribers receive the failure through this event; callers pass a null descriptor for
        // errors.
        EventBus.getDefault()
            .post(new FileTransferMessage(deviceId, requestAppId, targetAppId, acl, target, rc, fileName));
    }

    /**
     * 处理接收备份请求
     *
     * @param localNodeID {@link String}取值 localNodeID
     * @param remoteDeviceId {@link String}取值 remoteDeviceId
     * @param requestAppId {@link String}取值 requestAppId
     * @param targetAppId {@link String}取值 targetAppId
     * @param dbName {@link String}取值 dbName
     */
    private void handleReceiveSyncRequest(String localNodeID, String remoteDeviceId, String requestAppId,
        String targetAppId, String dbName, long sequenceId, boolean encrypted, String publicKey) {
        // Each field is masked by DataSyncLog.mask before logging.
        DataSyncLog.logInfo(TAG, "localNodeId is : " + DataSyncLog.mask(localNodeID)
            + "remote device id is: " + DataSyncLog.mask(remoteDeviceId));
        String fileName =
            BACKUP_PREFIX + SPLIT_REG + localNodeID + SPLIT_REG + remoteDeviceId + SPLIT_REG + requestAppId + SPLIT_REG
                + targetAppId + SPLIT_REG + dbName;
        File localFile = createFile(filesDir.getPath(), fileName);
        String prodName = "";
        String subType = "";
        String ver = "";
        // When the list is non-empty, entries 0 to 2 are read as product name, sub type and
        // version; when it is empty, all three stay empty strings in fault reports.
        List<String> prodInfo = Communicator.getDeviceProductInfo(remoteDeviceId);
        if (!prodInfo.isEmpty()) {
            prodName = prodInfo.get(0);
            subType = prodInfo.get(1);
            ver = prodInfo.get(2);
        }

        // A null file means the name escaped filesDir; fault 372003002 is reported and nothing is
        // sent.
        if (localFile == null) {
            Log.e(TAG, "create file failed");
            DBFaultInfo dbFaultInfo =
                new DBFaultInfo(372003002, remoteDeviceId, requestAppId, targetAppId, dbName, 0, prodName,
                    subType, ver);
            DFXReporter.reportSyncDataBaseFault(dbFaultInfo);
            return;
        }
        int expErr;
        // Opening the stream truncates any earlier file of the same name; the duplicate descriptor
        // is what the Bundle hands to the provider.
        try (FileOutputStream fos = new FileOutputStream(localFile);
            ParcelFileDescriptor fileDes = ParcelFileDescriptor.dup(fos.getFD())) {
            Bundle extras = new Bundle();
            extras.putString(DDMP_REQUEST_APPID, requestAppId);
            extras.putString(DDMP_TARGET_APPID, targetAppId);
            extras.putString(DDMP_DB_NAME, dbName);
            extras.putLong(DDMP_DB_SEQUENCEID, sequenceId);
            extras.putBoolean(DDMP_DB_ENCRYPTED, encrypted);
            extras.putString(DDMP_PUBLIC_KEY, publicKey);
            // The provider gets a duplicated descriptor, so it can write into the same file while
            // fos keeps ownership of the original. The try-with-resources block closes both.
            extras.putParcelable(DDMP_FILE_DES, fileDes);
            DataSyncLog.logInfo(TAG, "provider call");
            // The provider URI is derived from the target app id and db name by ContentUriFactory.
            Uri uri = ContentUriFactory.buildUri(targetAppId, dbName);

            // 判断fileprovider是否存在
            boolean exist = context.getPackageManager()
                .resolveContentProvider(uri.getAuthority(), PackageManager.MATCH_ALL) != null;
            if (!exist) {
                DataSyncLog.logWarn(TAG, "provider does not exist, uri: " + uri);
                expErr = 372003005;
            } else {
                // Calls the provider's "sync" method; the provider returns its export result under
                // DDMP_EXPORT_ERROR.
                Bundle resultData = resolver.call(uri, "sync", null, extras);
                if (resultData == null) {
                    // A null result ends the method with nothing sent; the try block closes both
                    // descriptors and the empty backup file stays in filesDir.
                    return;
                }
                expErr = resultData.getInt(DDMP_EXPORT_ERROR);
                DataSyncLog.logInfo(TAG, "provider call exportError result: " + expErr);
            }
            // Error file layout: "ERROR", the code in decimal, then zero bytes up to 4096.
            // Example: code 372003005 has 9 digits, so 5 + 9 + 4082 = 4096 bytes.
            if (expErr != 0) {
                final byte[] errorDes = "ERROR".getBytes(StandardCharsets.UTF_8);
                byte[] errData = String.valueOf(expErr).getBytes(StandardCharsets.UTF_8);
                byte[] fill = new byte[4096 - errorDes.length - errData.length];
                fos.write(errorDes);
                fos.write(errData);
                fos.write(fill);
            }
            // Closed before sendFile so all bytes are on disk when the native send reads the path;
            // the second close from try-with-resources has no further effect on a
            // FileOutputStream.
            fos.close();

            List<String> onlyFile = new ArrayList<>();
            onlyFile.add(localFile.getPath());
            List<String> onlyFileName = new ArrayList<>();
            onlyFileName.add(localFile.getName());
            // Sends the single backup file back to the requester; sendFile reports its own faults.
            sendFile(remoteDeviceId, onlyFile.toArray(new String[0]), onlyFileName.toArray(new String[0]));
        } catch (IOException e) {
            // Opening, writing or the provider call throwing IOException reports fault 372003003.
            DataSyncLog.logError(TAG, "new FileOutputStream error :" + e.getMessage());
            DBFaultInfo dbFaultInfo =
                new DBFaultInfo(372003003, remoteDeviceId, requestAppId, targetAppId, dbName, 0, prodName,
                    subType, ver);
            DFXReporter.reportSyncDataBaseFault(dbFaultInfo);
        }
    }

    private native String nativeGetUdidByNodeId(String nodeID);

    /**
     * The raw int codes from these natives are passed through HandleMessageErrorCode before being
     * reported or returned.
     */
    private native int nativeConstructDataSyncRequestMessage(String connectID, String deviceID, String requestAppId,
        String targetAppId, String aclStrs, long sequenceId, boolean encrypted, String publicKey, int syncType);

    /**
     * filePath and fileName from sendFile arrive as parallel arrays, entry i describing the same
     * file.
     */
    private native int nativeSendFile(String deviceID, String[] sessionNames, String[] fileList);

    private native int nativeConstructAutoSyncRequestMessage(String connectID, String deviceID, String targetAppId,
        String aclString, int registType);

    private native int nativeConstructAutoSyncNotifyMessage(String connectID, String deviceID, String targetAppId,
        String aclStrings);

    private native int nativeConstructRecentFileRequestMessage(String connectID, String deviceID);

    /**
     * Used by MessageErrorCodeHandle for raw codes that are at least 1000 and lack a 372 or 373
     * head.
     */
    private native int nativeConvertCommunicatorErrorCode(int errcode);

    private native int nativeCheckBusiness(String requestAppId, String targetAppId);

    /**
     * The return value only tells whether the request went out; the user id itself comes back
     * through handleReceivedWindowsUserIdResponseData.
     */
    private native int nativeGetWindowsUserId(String deviceID, String requestAppId);

    private native int nativeStart();

    private native int nativeStop();

    private native int nativeGetServiceVersion();

    /**
     * 处理接收同步请求消息回调
     *
     * @param connectID 取值 deviceID
     * @param deviceID 取值 DeviceID
     * @param requestAppId 取值 requestAppId
     * @param targetAppId 取值 targetAppId
     * @param dbName 取值 dbName
     * @return int 取值
     */
    private int handleReceivedDataSyncRequestData(String connectID, String deviceID, String requestAppId,
        String targetAppId, String dbName, long sequenceId, boolean encrypted, String publicKey) {
        // Builds and sends the backup reply on the calling thread, then returns 0 whatever the
        // outcome; failures surface only as fault reports.
        DataSyncLog.logInfo(TAG, "handleReceivedDataSyncRequestData");
        handleReceiveSyncRequest(connectID, deviceID, requestAppId, targetAppId, dbName, sequenceId, encrypted,
            publicKey);
        return 0;
    }

    /**
     * 实际处理发送数据消息
     *
     * @param deviceId {@link String}取值 deviceId
     * @param targetDeviceId {@link String}取值 targetDeviceId
     * @param requestAppId {@link String}取值 requestAppId
     * @param targetAppId {@link String}取值 targetAppId
     * @param dbName {@link String}取值 dbName
     * @param syncType int 取值
     */
    private void sendDataSyncRequest(String deviceId, String targetDeviceId, String requestAppId, String targetAppId,
        String dbName, long sequenceId, boolean encrypted, String publicKey, int syncType) {
        // Product info defaults to empty strings so the statistic and fault reports below can
        // always be built.
        String prodName;
        String subType;
        String ver;
        List<String> prodInfo = Communicator.getDeviceProductInfo(targetDeviceId);
        if (!prodInfo.isEmpty()) {
            prodName = prodInfo.get(0);
            subType = prodInfo.get(1);
            ver = prodInfo.get(2);
        } else {
            prodName = "";
            subType = "";
            ver = "";
        }

        // dbName goes in the aclStrs position of the native request.
        int rc = nativeConstructDataSyncRequestMessage(deviceId, targetDeviceId, requestAppId, targetAppId, dbName,
            sequenceId, encrypted, publicKey, syncType);
        // Example: raw 372001001 gives external 372001001 and raw 0. Raw 500 gives external 500
        // and raw 0. A raw code of at least 1000 with another head keeps its raw value beside the
        // converted one when the conversion is positive.
        int externalErrorCode = HandleMessageErrorCode(rc);
        // 当rc对应的是外部错误码时,rc=0
        if (rc == externalErrorCode) {
            rc = 0;
        }
        // No-op when externalErrorCode is 0; otherwise subscribers get the failure with dbName in
        // the acl slot.
        handleCommunicationError(targetDeviceId, requestAppId, targetAppId, dbName, null, externalErrorCode, "");
        // Same key format as constructAndSendMetaDataRequestMessage, handleReceivedFile and
        // importDbFinished, so all four address one entry.
        String keyForACL = targetDeviceId + SPLIT_REG + requestAppId + SPLIT_REG + targetAppId + SPLIT_REG + dbName;
        String nodeId = Communicator.getDeviceProId(targetDeviceId);
        // A statistic is reported for every attempt, successful or not; -1 fills one numeric slot.
        DBSyncStatisticInfo dbSyncStatistic =
            new DBSyncStatisticInfo(requestAppId, externalErrorCode, -1, targetDeviceId, nodeId, targetAppId, dbName,
                rc, prodName, subType, ver);
        DFXReporter.reportDBSyncStatistic(dbSyncStatistic, context);

        if (externalErrorCode != 0) {
            DataSyncLog.logInfo(TAG, "fail to send request, rc: " + externalErrorCode + ", externalErrorCode: " + rc);
            // Resetting to IDEL lets the next call for this key send again instead of being
            // blocked.
            requestSyncMap.put(keyForACL, SyncStatus.IDEL);
            DBFaultInfo dbFaultInfo =
                new DBFaultInfo(externalErrorCode, targetDeviceId, requestAppId, targetAppId, dbName, rc, prodName,
                    subType, ver);
            DFXReporter.reportSyncDataBaseFault(dbFaultInfo);
            return;
        }

        // SYNCING stays until importDbFinished resets it, the timeout fires, or cleanDiedResource
        // or stop removes it.
        requestSyncMap.put(keyForACL, SyncStatus.SYNCING);
        // A fresh token per request, so cancelling by token removes only this request's timeout.
        Object token = new Object();
        pendingRequests.put(keyForACL, token);
        DataSyncLog.logInfo(TAG, "sendDataSyncRequest pendingRequests size: " + pendingRequests.size());
        // 超时未收到对端文件时按发送失败处理
        handler.postDelayed(() -> {
            DataSyncLog.logError(TAG, "sendDataSyncRequest REMOTE_SEND_FILE_FAILED");
            handleCommunicationError(targetDeviceId, requestAppId, targetAppId, dbName, null, 372002001, "");
            requestSyncMap.put(keyForACL, SyncStatus.IDEL);
            pendingRequests.remove(keyForACL);
            DBFaultInfo dbFaultInfo =
                new DBFaultInfo(372002001, targetDeviceId, requestAppId, targetAppId, dbName, 0, prodName,
                    subType, ver);
            DFXReporter.reportSyncDataBaseFault(dbFaultInfo);
        }, token, REQUEST_TIMEOUT);
    }

    /**
     * 实际处理发送文件消息
     *
     * @param deviceId {@link String}取值 deviceId
     * @param filePath {@link String}取值 filePath
     * @param fileName {@link String}取值 fileName
     * @return int 取值
     */
    public int sendFile(String deviceId, String[] filePath, String[] fileName) {
        // Returns the external code, 0 on success; non-zero results are also reported as a fault
        // with empty app and db fields.
        DataSyncLog.logInfo(TAG, "nativeSendFile start");
        int externalErrorCode;
        int rc;
        String prodName = "";
        String subType = "";
        String ver = "";
        List<String> prodInfo = Communicator.getDeviceProductInfo(deviceId);
        if (!prodInfo.isEmpty()) {
            prodName = prodInfo.get(0);
            subType = prodInfo.get(1);
            ver = prodInfo.get(2);
        }
        rc = nativeSendFile(deviceId, filePath, fileName);
        externalErrorCode = HandleMessageErrorCode(rc);

        if (rc == externalErrorCode) {
            rc = 0;
        }

        if (externalErrorCode != 0) {
            DataSyncLog
                .logInfo(TAG, "fail to send request, rc: " + externalErrorCode + ", externalErrorCode: " + rc);
            DBFaultInfo dbFaultInfo =
                new DBFaultInfo(externalErrorCode, deviceId, "", "", "", rc, prodName, subType, ver);
            DFXReporter.reportSyncDataBaseFault(dbFaultInfo);
        }
        return externalErrorCode;
    }

    /**
     * 构建数据同步请求
     *
     * @param localNodeID {@link String}取值 localNodeID
     * @param remoteDeviceId {@link String}取值 remoteDeviceId
     * @param requestAppId {@link String}取值 requestAppId
     * @param targetAppId {@link String}取值 targetAppId
     * @param dbName {@link String}取值 dbName
     */
    public void constructAndSendMetaDataRequestMessage(String localNodeID, String remoteDeviceId, String requestAppId,
        String targetAppId, String dbName, long sequenceId, boolean encrypted, String publicKey, int syncType) {
        // Entry point for an outgoing sync; it only sends when the key has no status or is IDEL.
        DataSyncLog.logInfo(TAG, "constructAndSendMetaDataRequestMessage requestSyncMap size is: "
            + requestSyncMap.size());
        String keyForACL =
            remoteDeviceId + SPLIT_REG + requestAppId + SPLIT_REG + targetAppId + SPLIT_REG + dbName;
        SyncStatus syncStatus = requestSyncMap.get(keyForACL);
        DataSyncLog.logInfo(TAG, "constructAndSendMetaDataRequestMessage current status is: " + syncStatus);

        // Any other status, SYNCING included, means a request for this key is in flight, so the
        // call returns without sending.
        if (syncStatus != null && syncStatus != SyncStatus.IDEL) {
            DataSyncLog.logInfo(TAG, "constructAndSendMetaDataRequestMessage current task is syncing!");
            return;
        }

        sendDataSyncRequest(localNodeID, remoteDeviceId, requestAppId, targetAppId, dbName, sequenceId, encrypted,
            publicKey, syncType);
    }

    /**
     * 构造自动同步消息
     *
     * @param localNodeID {@link String}取值 localNodeID
     * @param remoteDeviceId {@link String}取值 remoteDeviceId
     * @param targetAppId {@link String}取值 targetAppId
     * @param acl {@link String}取值 acl
     * @param registType int 取值
     * @return int 取值
     */
    public int constructAutoSyncRequestMessage(String localNodeID, String remoteDeviceId, String targetAppId,
        String acl, int registType) {
        // registType goes to the remote side, where handleReceivedRequestDataForAutoSync registers
        // an observer for 1 and unregisters it for 0; the external code is returned, 0 on success.
        int externalErrorCode;
        int rc;
        DataSyncLog.logInfo(TAG, "constructAutoSyncRequestMessage");
        String prodName = "";
        String subType = "";
        String ver = "";
        List<String> prodInfo = Communicator.getDeviceProductInfo(remoteDeviceId);
        if (!prodInfo.isEmpty()) {
            prodName = prodInfo.get(0);
            subType = prodInfo.get(1);
            ver = prodInfo.get(2);
        }
        rc = nativeConstructAutoSyncRequestMessage(localNodeID, remoteDeviceId, targetAppId, acl, registType);
        externalErrorCode = HandleMessageErrorCode(rc);

        if (rc == externalErrorCode) {
            rc = 0;
        }

        if (externalErrorCode != 0) {
            DataSyncLog
                .logInfo(TAG, "fail to send request, rc: " + externalErrorCode + ", externalErrorCode: " + rc);
            DBFaultInfo dbFaultInfo =
                new DBFaultInfo(externalErrorCode, remoteDeviceId, "", targetAppId, acl, rc, prodName,
                    subType, ver);
            DFXReporter.reportSyncDataBaseFault(dbFaultInfo);
        }

        return externalErrorCode;
    }

    /**
     * 构建自动同步通知请求
     *
     * @param localNodeID {@link String}取值 localNodeID
     * @param remoteNodeID {@link String}取值 remoteNodeID
     * @param targetAppId {@link String}取值 targetAppId
     * @param acl {@link String}取值 acl
     */
    public void constructAutoSyncNotifyMessage(String localNodeID, String remoteNodeID, String targetAppId,
        String acl) {
        // Sent from an AutoSyncContentObserver queue each time the observed provider reports a
        // change; the remote side posts an AutoSyncMessage.
        int externalErrorCode;
        int rc;
        DataSyncLog.logInfo(TAG, "constructAutoSyncNotifyMessage");
        String prodName = "";
        String subType = "";
        String ver = "";
        List<String> prodInfo = Communicator.getDeviceProductInfo(remoteNodeID);
        if (!prodInfo.isEmpty()) {
            prodName = prodInfo.get(0);
            subType = prodInfo.get(1);
            ver = prodInfo.get(2);
        }
        rc = nativeConstructAutoSyncNotifyMessage(localNodeID, remoteNodeID, targetAppId, acl);
        externalErrorCode = HandleMessageErrorCode(rc);

        if (rc == externalErrorCode) {
            rc = 0;
        }

        if (externalErrorCode != 0) {
            DataSyncLog
                .logInfo(TAG, "fail to send request, rc: " + externalErrorCode + ", externalErrorCode: " + rc);
            DBFaultInfo dbFaultInfo =
                new DBFaultInfo(externalErrorCode, remoteNodeID, "", targetAppId, acl, rc, prodName,
                    subType, ver);
            DFXReporter.reportSyncDataBaseFault(dbFaultInfo);
        }
    }

    /**
     * Handles an incoming register or unregister request; nothing happens when the target provider
     * cannot be resolved.
     */
    private void handleReceivedRequestDataForAutoSync(String localNodeID, String remoteDeviceId, String targetAppId,
        String acl, int registType) {
        Uri uri = ContentUriFactory.buildUri(targetAppId, acl);
        boolean exist = context.getPackageManager()
            .resolveContentProvider(uri.getAuthority(), PackageManager.MATCH_ALL) != null;
        if (!exist) {
            DataSyncLog.logWarn(TAG, "provider does not exist, uri: " + uri);
            return;
        }

        DataSyncLog.logInfo(TAG,
            "handleReceivedRequestDataForAutoSync uri: " + uri + "isAutoSyncRegister: "
                + registType);
        String keyForObserver = remoteDeviceId + "_" + uri.toString();
        DataSyncLog.logInfo(TAG,
            "handleReceivedRequestDataForAutoSync keyForObserver : " + DataSyncLog.mask(keyForObserver));
        AutoSyncContentObserver autoSyncContentObserver =
            autoSyncObserverMap.get(keyForObserver);

        // register means turn on AutoSync
        if (registType == 1 && autoSyncContentObserver == null) {
            autoSyncContentObserver =
                new AutoSyncContentObserver(localNodeID, remoteDeviceId, targetAppId, acl);
            autoSyncObserverMap.put(keyForObserver, autoSyncContentObserver);
            // notifyForDescendants is true, so changes under child URIs of uri also trigger
            // onChange.
            resolver.registerContentObserver(uri, true, autoSyncContentObserver);
            DataSyncLog.logInfo(TAG, "handleReceivedRequestData registerContentObserver success");
        }

        // unregister means turn off AutoSync
        if (registType == 0 && autoSyncContentObserver != null) {
            resolver.unregisterContentObserver(autoSyncContentObserver);
            // The observer is unregistered first so no new change is queued, then its queue is
            // stopped.
            autoSyncContentObserver.stop();
            autoSyncObserverMap.remove(keyForObserver);
            DataSyncLog.logInfo(TAG, "handleReceivedRequestData unregisterContentObserver success");
        }
    }

    /**
     * 构建最近传输文件请求消息
     *
     * @param deviceId {@link String}取值
     * @param nodeId {@link String}取值
     */
    public void constructRecentFileRequestMessage(String deviceId, String nodeId) {
        DataSyncLog.logInfo(TAG, "constructRecentFileRequestMessage start");
        // The reply arrives through handleReceivedRecentFileResponseData, which posts a
        // RecentFilesMessage.
        nativeConstructRecentFileRequestMessage(deviceId, nodeId);
    }

    /**
     * 处理最近传输文件同步请求消息回调
     *
     * @param remoteDeviceId {@link String}取值
     * @param localNodeID {@link String}取值
     * @param filesTable {@link ArrayList}取值 最近传输文件表
     * @return int
     */
    private int handleReceivedRecentFileResponseData(String remoteDeviceId, String localNodeID,
        ArrayList<RecentFileMeta> filesTable) {
        DataSyncLog.logInfo(TAG,
            "handleReceivedRecentFileResponseData source deviceId: " + " " + remoteDeviceId);
        // Hands the table to EventBus subscribers and returns 0.
        EventBus.getDefault()
            .post(new RecentFilesMessage(remoteDeviceId, localNodeID, filesTable));
        return 0;
    }

    private int handleReceivedAutoSyncRequestData(String localNodeID, String remoteDeviceId, String targetAppId,
        String acl, int registType) {
        int rc;
        DataSyncLog.logInfo(TAG, "handleReceivedAutoSyncRequestData");
        DataSyncLog.logWarn(TAG, "appId: " + targetAppId);
        DataSyncLog.logWarn(TAG, "dbName: " + acl);
        // Returns 0 whether or not an observer was registered or removed.
        handleReceivedRequestDataForAutoSync(localNodeID, remoteDeviceId, targetAppId, acl, registType);
        rc = 0;
        return rc;
    }

    private int handleReceivedAutoSyncNotifyData(String deviceId, String appId, String dbName) {
        DataSyncLog.logInfo(TAG, "handleReceivedAutoSyncNotifyData");
        // Remote change notice; subscribers of AutoSyncMessage decide what to sync.
        EventBus.getDefault().post(new AutoSyncMessage(deviceId, appId, dbName));
        return 0;
    }

    /**
     * Watches one provider URI for one remote device; each change queues an auto-sync notify
     * message to that device.
     */
    public class AutoSyncContentObserver extends ContentObserver {
        private final String businessId;

        private final String deviceId;

        private final String appId;

        private final String dbName;

        private final DataChangeMessageQueue queue;

        public AutoSyncContentObserver(String businessId, String deviceId, String appId, String dbName) {
            // Dispatch runs on the main looper, so onChange runs on the main thread.
            super(new Handler(Looper.getMainLooper()));
            this.businessId = businessId;
            this.deviceId = deviceId;
            this.appId = appId;
            this.dbName = dbName;
            // Each observer owns its queue, started here and stopped through stop().
            this.queue = new DataChangeMessageQueue();
            queue.start();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            DataSyncLog.logInfo(TAG, "AutoSyncContentObserver onChange uri: " + uri);
            // The changed uri is not part of the message; businessId, the local node id given at
            // registration, is the first argument.
            queue.put(() -> constructAutoSyncNotifyMessage(businessId, deviceId, appId, dbName));
        }

        /**
         * Called after unregistering, from handleReceivedRequestDataForAutoSync and from the
         * service's stop.
         */
        public void stop() {
            queue.stop();
        }

        /**
         * Reports a change of the observed provider, as the platform would (DispatchRunnable kind 0).
         */
        public static void notifyChange(AutoSyncContentObserver observer) {
            observer.onChange(false, null);
        }
    }

    /**
     * Only the first entry of paths is handled; later entries are skipped by the i == 0 check.
     */
    private int handleReceivedFile(String remoteDeviceId, List<String> paths) {
        DataSyncLog.logInfo(TAG, "handleReceivedFile");
        String prodName = "";
        String subType = "";
        String ver = "";
        List<String> prodInfo = Communicator.getDeviceProductInfo(remoteDeviceId);
        if (!prodInfo.isEmpty()) {
            prodName = prodInfo.get(0);
            subType = prodInfo.get(1);
            ver = prodInfo.get(2);
        }
        for (int i = 0; i < paths.size(); i++) {
            if (i == 0) {
                String acl;
                String field;
                String requestAppId;
                String targetAppId;
                String dbName;
                String split = paths.get(i);
                String[] fieldArrStr = split.split("@", 6);
                acl = fieldArrStr[1];
                field = fieldArrStr[2];
                requestAppId = fieldArrStr[3];
                targetAppId = fieldArrStr[4];
                dbName = fieldArrStr[5];
                // The key uses remoteDeviceId with fields 3 to 5, which matches the key
                // sendDataSyncRequest stored for this sync.
                String store = remoteDeviceId + SPLIT_REG + requestAppId + SPLIT_REG + targetAppId;
                String keyForACL = store + SPLIT_REG + dbName;
                Object pendingToken = pendingRequests.get(keyForACL);
                if (pendingToken != null) {
                    // Cancels the 60 s timeout, so no REMOTE_SEND_FILE_FAILED fault is reported
                    // for this request.
                    handler.removeCallbacksAndMessages(pendingToken);
                }
                // The status stays SYNCING; importDbFinished resets it once the import is done.
                pendingRequests.remove(keyForACL);
                File path = this.filesDir;
                File file = new File(path, split);
                // A name escaping filesDir is skipped, after its timeout was already cancelled.
                if (!isInsideDir(path, file)) {
                    DataSyncLog.logError(TAG, "handleReceivedFile name is outside of files dir");
                    continue;
                }
                FileInputStream fileInput = null;
                try {
                    fileInput = new FileInputStream(file);
                    DataSyncLog.logInfo(TAG, "handleReceivedFile post data sync message");
                    // The stream is closed in finally as soon as post returns, so the descriptor
                    // in the message stays open only while post runs.
                    EventBus.getDefault()
                        .post(new FileTransferMessage(remoteDeviceId, requestAppId, targetAppId, dbName,
                                fileInput.getFD(), 0, split));
                } catch (IOException e) {
                    DataSyncLog.logInfo(TAG, "new FileInputStream error :" + e.getMessage());
                    // Opening the received file failing reports fault 372003004.
                    DBFaultInfo dbFaultInfo =
                        new DBFaultInfo(372003004, remoteDeviceId, requestAppId, targetAppId, dbName, 0, prodName,
                            subType, ver);
                    DFXReporter.reportSyncDataBaseFault(dbFaultInfo);
                    if (fileInput != null) {
                        try {
                            fileInput.close();
                        } catch (IOException io) {
                            DataSyncLog.logInfo(TAG, "fileInputStream close failed" + io.getMessage());
                        }
                    }
                } finally {
                    if (fileInput != null) {
                        try {
                            fileInput.close();
                        } catch (IOException iot) {
                            DataSyncLog.logInfo(TAG, "fileInputStream close failed" + iot.getMessage());
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Runs when the remote user id arrives and completes the matching future.
     */
    private void handleReceivedWindowsUserIdResponseData(String deviceID, String requestAppId, String userId) {
        DataSyncLog.logInfo(TAG, "handleReceivedWindowsUserIdResponseData, deviceId: " + DataSyncLog.mask(deviceID)
            + ", requestAppId: " + requestAppId + ", userId: " + userId);
        String futureKey = deviceID + SPLIT_REG + requestAppId;
        LatchFuture<String> future = windowsUserIdFutures.get(futureKey);
        // A missing future or one already counted down means nobody is waiting, so the answer is
        // dropped; a second answer cannot overwrite the first.
        if (future != null && future.latch.getCount() != 0) {
            // result is set before countDown so the waiting thread reads it once released.
            future.result = userId;
            future.latch.countDown();
        }
    }

    /**
     * 获取设备UDID
     *
     * @param nodeID 取值 nodeId
     * @return String 取值
     */
    public String getUdidByNodeId(String nodeID) {
        DataSyncLog.logInfo(TAG, "getUdidByNodeId nodeId: " + DataSyncLog.mask(nodeID));
        // Passes the node id straight to the native lookup and returns its string.
        return nativeGetUdidByNodeId(nodeID);
    }

    /**
     * 获取WindowsUserId
     *
     * @param deviceId 取值 DeviceID
     * @param requestAppId 取值 requestAppId
     * @return String 取值
     */
    public String getWindowsUserId(String deviceId, String requestAppId) {
        // The future is registered under device@requestAppId before the request is sent, so a
        // fast response finds it. A response whose key has no registered future is dropped by
        // handleReceivedWindowsUserIdResponseData.
        LatchFuture<String> future = new LatchFuture<>();
        String futureKey = deviceId + SPLIT_REG + requestAppId;
        windowsUserIdFutures.put(futureKey, future);
        int rc = nativeGetWindowsUserId(deviceId, requestAppId);
        // A non-zero send code removes the future and throws with the raw code as the message;
        // nothing is awaited.
        if (rc != 0) {
            windowsUserIdFutures.remove(futureKey);
            throw new IllegalStateException(String.valueOf(rc));
        }
        try {
            try {
                // Waits at most GET_WINDOWS_USER_ID_TIMEOUT (5 s). Interruption and timeout both
                // surface as IllegalStateException with message "373002002".
                return future.get(GET_WINDOWS_USER_ID_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | TimeoutException e) {
                // Wrapping in RuntimeException routes interruption and timeout into the outer
                // catch, which also covers runtime errors thrown by get itself.
                throw new RuntimeException(e);
            }
        } catch (RuntimeException e) {
            DataSyncLog.logError(TAG, "getWindowsUserId future error, e: " + e.getMessage());
            throw new IllegalStateException(String.valueOf(373002002));
        } finally {
            // Runs on success and on failure, so an answer arriving after timeout finds no future.
            windowsUserIdFutures.remove(futureKey);
        }
    }

    /**
     * 处理数据同步前的信息校验
     *
     * @param firstAppId {@link String}取值 firstAppId
     * @param secondAppId {@link String}取值 secondAppId
     * @return ErrorCode 取值
     */
    public ErrorCode checkBusiness(String firstAppId, String secondAppId) {
        int rc = nativeCheckBusiness(firstAppId, secondAppId);
        // The native code is mapped to the ErrorCode enum by ErrorCode.fromCode.
        return ErrorCode.fromCode(rc);
    }

    /**
     * 转换通信模块错误码
     *
     * @param errorCode int 取值 errorCode
     * @return int 取值
     */
    public int convertCommunicatorErrorCode(int errorCode) {
        // Public wrapper; MessageErrorCodeHandle calls it for codes that need mapping.
        return nativeConvertCommunicatorErrorCode(errorCode);
    }

    /**
     * 处理数据同步结束的标记位
     *
     * @param request {@link ImportDbFinishedRequest}取值 request
     */
    public void importDbFinished(ImportDbFinishedRequest request) {
        DataSyncLog.logInfo(TAG, "ImportDbFinished start.");
        String fileName = request.fileName;
        File file = new File(filesDir, fileName);
        // Deletes only when the name stays inside filesDir; the && skips delete otherwise and
        // isDeleted is then false.
        boolean isDeleted = isInsideDir(filesDir, file) && file.delete();
        DataSyncLog.logInfo(TAG,
            "ImportDbFinished delete fileName is:" + DataSyncLog.mask(fileName) + " ret is:" + isDeleted);

        // acl is read as requestAppId@something. Example: "appA@x" gives appA; "appA" or "a@b@c"
        // gives "", and that key will not match a key holding a request app id.
        String[] splitAclArr = request.acl.split("@");
        String requestAppId = splitAclArr.length == 2 ? splitAclArr[0] : "";

        String keyForACL = request.deviceId + SPLIT_REG + requestAppId + SPLIT_REG + request.targetAppId + SPLIT_REG
            + request.dbName;
        // Written even when no entry existed, so an unmatched key adds a new IDEL entry.
        requestSyncMap.put(keyForACL, SyncStatus.IDEL);
    }

    /**
     * 释放资源
     *
     * @param appId 取值 appId
     */
    public void cleanDiedResource(String appId) {
        // Drops pending requests and statuses whose request app id, field 1 of
        // device@requestApp@targetApp@db, equals appId.
        DataSyncLog.logInfo(TAG, "cleanDiedResource appId is: " + appId);

        for (Iterator<Map.Entry<String, Object>> it = pendingRequests.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            String[] fields = key.split("@");
            String requestAppId = "";
            // Keys with two fields or fewer yield "", which matches only an empty appId.
            if (fields.length > 2) {
                requestAppId = fields[1];
            }
            // ConcurrentHashMap iterators tolerate removal during iteration, so removing by key
            // inside the loop does not throw.
            if (requestAppId.equals(appId)) {
                Object token = pendingRequests.remove(key);
                if (token != null) {
                    // Cancelling the token stops the timeout, so no fault is reported for a
                    // request dropped here.
                    handler.removeCallbacksAndMessages(token);
                }
            }
        }

        for (Map.Entry<String, SyncStatus> entry : requestSyncMap.entrySet()) {
            String key = entry.getKey();
            String[] fields = key.split("@");
            String requestAppId = "";
            if (fields.length > 2) {
                requestAppId = fields[1];
            }
            if (requestAppId.equals(appId)) {
                // Removing the status lets a later request for this key be sent, since no entry
                // counts as idle.
                requestSyncMap.remove(key);
            }
        }
        DataSyncLog.logInfo(TAG, "cleanDiedResource dataSyncRequestFutures size : " + pendingRequests.size()
            + "requestSyncMap size is: " + requestSyncMap.size());
    }

    /**
     * 获取服务版本
     */
    public int getServiceVersion() {
        // Returns the native library's version number unchanged.
        return nativeGetServiceVersion();
    }

    /**
     * Keeps the raw code unless the mapping yields a positive value. Example: raw 500 or 373000001
     * stays as it is; another raw code of at least 1000 becomes its positive converted value.
     */
    public int HandleMessageErrorCode(int errorCode) {
        int rc = MessageErrorCodeHandle(errorCode);
        if (rc > 0) {
            errorCode = rc;
        }
        return errorCode;
    }

    /**
     * Returns 0 to mean keep the raw code: for codes below 1000 and for codes headed 372 or 373;
     * otherwise returns the native conversion.
     */
    public int MessageErrorCodeHandle(int errorCode) {
        int externalErrorCode;
        if (errorCode < LINUX_ERROR_THRESHOLD) {
            return 0;
        }

        // Safe for substring, since any code reaching here is at least 1000 and so has four or
        // more digits; example 372001001 gives head "372".
        String errorCodeHead = Integer.toString(errorCode).substring(0, ERROR_CODE_HEAD_LENGTH);
        if (FILE_SYNC_ERROR_CODE_HEAD.equals(errorCodeHead) || COMMUNICATOR_ERROR_CODE_HEAD.equals(errorCodeHead)) {
            return 0;
        } else {
            externalErrorCode = convertCommunicatorErrorCode(errorCode);
            return externalErrorCode;
        }
    }

    public void start() {
        DataSyncLog.logInfo(TAG, "start");
        // The native start result is not returned to the caller.
        nativeStart();
    }

    public void stop() {
        DataSyncLog.logInfo(TAG, "stop");
        // Each observer is unregistered before its queue is stopped, so no change arrives for a
        // stopped queue.
        autoSyncObserverMap.entrySet().forEach(entry -> {
            resolver.unregisterContentObserver(entry.getValue());
            entry.getValue().stop();
        });
        autoSyncObserverMap.clear();
        // Clearing the maps drops the tokens; timeouts still queued on the handler are discarded
        // when its looper quits below.
        pendingRequests.clear();
        requestSyncMap.clear();
        // Removes every cached backup file in filesDir.
        deleteFileCache();
        nativeStop();
        // After quit, this instance's handler no longer runs posts, so the instance should not be
        // reused.
        handlerThread.quit();
        synchronized (COMMU_LOCK) {
            // Clearing the singleton makes the next getInstance build a new instance with a new
            // handler thread.
            dataMessageService = null;
        }
    }
}
