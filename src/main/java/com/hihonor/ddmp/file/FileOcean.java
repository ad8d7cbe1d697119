/*
 * Client facade that lets an app reach a remote file service over Android binding, mount and
 * unmount file lakes, open or create files through it, and manage a file server for its own
 * package. init checks the businessId, binds to the service resolved from DEFAULT_PKG_NAME, and on
 * connection stores the IFileService proxy in remote and registers the client info held by
 * watcher. The service then reports its version through receiver, which sends the JSON config once
 * the version is at least NEW_INTERFACE_VERSION. Calls on remote are made while holding
 * remoteLock, and if remote is null they throw FileLakeException. disconnect, reached from deInit
 * or from a failed init, unregisters the client, clears remote and unbinds.
 */
package com.hihonor.ddmp.file;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.system.ErrnoException;
import android.system.Os;
import android.util.ArrayMap;

import androidx.annotation.Nullable;

import callback.BatchVolumeCallbackImpl;
import com.hihonor.ddmp.file.entity.AdditionalStrategy;
import com.hihonor.ddmp.file.entity.BatchAttachVolumeInfo;
import com.hihonor.ddmp.file.entity.CheckFileLakeAvailableInfo;
import com.hihonor.ddmp.file.entity.Config;
import com.hihonor.ddmp.file.entity.CreateFileInfo;
import com.hihonor.ddmp.file.entity.DetachVolumeInfo;
import com.hihonor.ddmp.file.entity.ErrorCode;
import com.hihonor.ddmp.file.entity.FSType;
import com.hihonor.ddmp.file.entity.GetAttachablePathsInfo;
import com.hihonor.ddmp.file.entity.GetFileLakeInfo;
import com.hihonor.ddmp.file.entity.InitConfig;
import com.hihonor.ddmp.file.entity.LakeType;
import com.hihonor.ddmp.file.entity.MessageType;
import com.hihonor.ddmp.file.entity.OpenFileInfo;
import com.hihonor.ddmp.file.entity.ServiceMessage;
import com.hihonor.ddmp.file.entity.SetPositiveStrategyInfo;
import com.hihonor.ddmp.file.entity.Strategy;
import com.hihonor.ddmp.file.entity.VisibleWhitelistInfo;
import dcc.sync.FileSyncUtil;
import exception.FileLakeException;
import fileservice.FileServiceConnector;
import fileservice.InitCallback;
import ipc2.AttachListener;
import ipc2.BatchAttachListener;
import helpers.RequestParams;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *  文件入口
 */
public class FileOcean {
    private static final String TAG = "FileOcean";

    private static final int VERSION = 3;
    /**
     * Root prefix for the local mount path generated for non-RDFS attaches;
     * generateDefaultRmfsPath appends the package name and the first eight characters of the
     * nodeId to it.
     */
    private static final String DEFAULT_RMFS_LOCAL_PATH = "/rmfs_local";

    private static final String DEFAULT_RMFS_REMOTE_PATH = "/rmfs_remote";

    /**
     * Package used to resolve the service intent in init, distinct from pkgName, which is the
     * calling app's own package and is sent with every request.
     */
    private static final String DEFAULT_PKG_NAME = "com.hihonor.ddmp";
    /**
     * Number of leading nodeId characters used in generated paths, so the nodeId must have at
     * least eight characters or substring throws StringIndexOutOfBoundsException.
     */
    private static final int PATH_NODEID_LENGTH = 8;

    /**
     * Holds the clientInfo that is registered in onConnected and unregistered in disconnect, and
     * is built with receiver so service messages come back to this instance.
     */
    private final ClientInfoHolder watcher;

    /**
     * init and disconnect use its context, connection, listener and lock fields directly rather
     * than going through methods.
     */
    private final FileServiceConnector connection;

    private final Context context;

    /**
     * Guards remote and configStr, and is held around each call on remote so a disconnect cannot
     * clear the proxy in the middle of a request.
     */
    private final Object remoteLock = new Object();

    /**
     * Set true only when onConnected gets a non-null binder, and set false by onDisconnected and
     * disconnect; while true, init returns early without binding again.
     */
    public final AtomicBoolean isInitialized = new AtomicBoolean(false);

    /**
     * Init results are delivered to InitCallback on the main thread through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts at 1 until the service sends a SERVICE_VERSION message, so before that message
     * checkFileLakeAvailable, setAdditionalStrategy and setVisibleWhitelist return FAIL without
     * calling the service.
     */
    private final AtomicInteger serviceVersion = new AtomicInteger(1);

    /**
     * Minimum service version (2) for initConfig, checkFileLakeAvailable and
     * setAdditionalStrategy.
     */
    private int NEW_INTERFACE_VERSION = 2;

    /**
     * Minimum service version (6) for setVisibleWhitelist; a service reporting 5 gets FAIL back
     * without a call.
     */
    private int WHITELIST_VERSION = 6;

    private final String businessId;

    /**
     * Taken from the Context in the constructor and sent with each request and in the generated
     * RMFS paths.
     */
    private String pkgName;

    /**
     * Binder proxy to the service; null before the first connection and after disconnect or
     * onDisconnected.
     */
    private IFileService remote;

    /**
     * JSON form of the Config passed to init, written in onConnected and sent through initConfig
     * when the version message arrives.
     */
    private String configStr;

    /**
     * Volatile because init writes it on the caller's thread while runnables posted to the main
     * thread read it.
     */
    private volatile InitCallback connectCallback;

    /**
     * receiver is an instance field initializer, so it is already assigned when this body passes
     * it to ClientInfoHolder, even though it is declared further down.
     */
    public FileOcean(Context context, String businessId) {
        this.context = context;
        this.businessId = businessId;
        this.connection = new FileServiceConnector(context);
        this.pkgName = context.getPackageName();
        this.watcher = new ClientInfoHolder(context, businessId, receiver);
    }

    /**
     * Callback stub handed to the service through watcher; the service uses it to push its version
     * and error codes to this client.
     */
    private final ClientInfoHolder.ClientCallbackStub receiver = new ClientInfoHolder.ClientCallbackStub() {
        @Override
        public void onServiceMessage(ServiceMessage message) throws RemoteException {
            if (message.type == MessageType.SERVICE_VERSION) {
                FileSyncUtil.logInfo(TAG, "FileService version: " + message.simpleInt);
                // The reported version is stored before the check below, so the version gates in
                // the other methods use the value from the latest message.
                serviceVersion.set(message.simpleInt);
                FileSyncUtil.logInfo(TAG, "serviceVersion: " + serviceVersion.get() + " NEW_INTERFACE_VERSION: "
                        + NEW_INTERFACE_VERSION);
                synchronized (remoteLock) {
                    // Config is sent only to services at NEW_INTERFACE_VERSION or above; for
                    // example, a service reporting 1 never receives initConfig, and the init
                    // callback then depends only on onError.
                    if (serviceVersion.get() >= NEW_INTERFACE_VERSION) {
                        remote.initConfig(new InitConfig(configStr, pkgName));
                    }
                }
            }
        }

        @Override
        public void onError(ErrorCode error) {
            FileSyncUtil.logInfo(TAG, "receive message from service: " + error);
            // Success, missing config permission or business is reported to the init callback on the
            // main thread and keeps the connection. Any other error tears the connection down
            // through disconnect and is reported to the init callback.
            if ((error == ErrorCode.SUCCESS || error == ErrorCode.BUS_ERRCODE_NO_CONFIG_PERMISSION || error
                    == ErrorCode.BUS_ERRCODE_NO_CONFIG_BUSINESS)) {
                // The callback is read when the runnable runs, not when it is posted, so the
                // callback stored at that moment is the one notified.
                mainHandler.post(() -> {
                    InitCallback callback = connectCallback;
                    if (callback != null && error == ErrorCode.SUCCESS) {
                        callback.onSuccess();
                    } else if (callback != null) {
                        callback.onError(error);
                    }
                });
            } else {
                failInit(error);
            }
        }
    };

    /**
     * 初始化
     *
     * @param callback 回调函数
     * @throws FileLakeException 业务异常
     */
    public void init(final InitCallback callback) throws FileLakeException {
        // Delegates with a default Config.
        this.init(callback, new Config());
    }

    /**
     * 初始化
     *
     * @param callback 回调函数
     * @param config 初始化配置
     * @throws FileLakeException 业务异常
     */
    public void init(final InitCallback callback, final Config config) throws FileLakeException {
        // The businessId must be non-empty, at most 64 characters and match alphanumPattern;
        // otherwise FileLakeException is thrown before any binding is attempted.
        RequestParams.checkNotEmpty(businessId, "businessId is empty");
        if (businessId.length() > 64 || !RequestParams.alphanumPattern.matcher(businessId).matches()) {
            throw new FileLakeException("<" + businessId + "> is not valid businessId");
        }
        // On a repeat call the callback gets onSuccess at once on the calling thread, and the
        // config argument is ignored because configStr is not rebuilt.
        if (isInitialized.get()) {
            FileSyncUtil.logWarn(TAG, "FileOcean has already been initialized.");
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        // Stored before binding so failures reported later through failInit or receiver reach this
        // callback.
        this.connectCallback = callback;
        FileServiceConnector.ConnectionListener onEstablished = new FileServiceConnector.ConnectionListener() {
          @Override
          public void onConnected(IBinder binder) {
            // isInitialized is set before remote is assigned; a null binder is only logged,
            // leaving isInitialized false and the callback without a result.
            if (binder != null) {
                isInitialized.set(true);
                synchronized (remoteLock) {
                    // The config is serialized here, on connection, and is sent later by receiver
                    // once the service reports a high enough version.
                    configStr = RequestParams.configToJson(config);
                    FileSyncUtil.logInfo(TAG, "configStr " + configStr);
                    remote = IFileService.FileServiceStub.asInterface(binder);
                    try {
                        // A registration failure is logged, then the connection is torn down and
                        // the init callback is told.
                        remote.registerClient(watcher.clientInfo);
                    } catch (RemoteException e) {
                        FileSyncUtil.logError("ClientWatcher", "start remote exception: " + e.getMessage());
                        failInit(ErrorCode.FAIL);
                    }
                }
            } else {
                FileSyncUtil.logError(TAG, "binder is null in onEstablished");
            }
          }

          // the service went away: reset this ocean's state
          @Override
          public void onDisconnected() {
            isInitialized.set(false);
            synchronized (remoteLock) {
                remote = null;
            }
          }
        };
        // With no context the method returns without binding and without invoking the callback.
        if (connection.context == null) {
            FileSyncUtil.logError("RemoteServiceConnection", "open, context is null.");
            return;
        }
        // The listener is swapped under the connector's own lock, since that object is also used
        // by the connector outside this class.
        synchronized (connection.lock) {
            connection.listener = onEstablished;
        }
        // The intent targets the service package, not the calling app; a null intent means the
        // service was not found and init fails with LOCAL_SERVICE_NOT_CONNECTED.
        Intent intent = FileServiceConnector.resolveServiceIntent(connection.context, DEFAULT_PKG_NAME);
        if (intent == null) {
            FileSyncUtil.logError("RemoteServiceConnection", "Failed to find the target service.");
            failInit(ErrorCode.LOCAL_SERVICE_NOT_CONNECTED);
            return;
        }
        FileSyncUtil.logInfo("RemoteServiceConnection", "begin to bind service:" + intent.getComponent().toString());
        try {
            // A false return or RuntimeException from bindService is logged and reported to the
            // init callback. init returns normally and isInitialized stays false.
            if (!connection.context.bindService(intent, connection.connection, Context.BIND_AUTO_CREATE)) {
                FileSyncUtil.logError("RemoteServiceConnection", "Failed to bind to the target service.");
                failInit(ErrorCode.LOCAL_SERVICE_NOT_CONNECTED);
            }
        } catch (RuntimeException e) {
            FileSyncUtil.logError("RemoteServiceConnection", "Failed to bind service, error: " + e.getMessage());
            failInit(ErrorCode.LOCAL_SERVICE_NOT_CONNECTED);
        }
    }

    /**
     * 去初始化
     *
     * @return 错误码
     */
    public ErrorCode deInit() {
        // Same result as disconnect, including LOCAL_SERVICE_NOT_CONNECTED when no connection is
        // live.
        return disconnect();
    }

    /**
     * 描述：文件湖挂载
     *
     * @param nodeId 文件湖id
     * @param localPath 信息
     * @param remotePath 信息
     * @param fsType 文件类型
     * @param listener 回调接口
     * @return 挂载路径
     * @throws FileLakeException 业务异常
     */
    public String attach(final String nodeId, final String localPath,
        final String remotePath, final FSType fsType,
        final AttachListener listener) throws FileLakeException {
        // Delegates with no additional strategy, which strategyToJson receives as null.
        return attach(nodeId, localPath, remotePath, fsType, listener, null);
    }

    /**
     * 描述：文件湖挂载
     *
     * @param nodeId 文件湖id
     * @param localPath 信息
     * @param remotePath 信息
     * @param fsType 文件类型
     * @param listener 回调接口
     * @param additionalStrategy 附加挂载策略
     * @return 挂载路径
     * @throws FileLakeException 业务异常
     */
    public String attach(final String nodeId, final String localPath,
        final String remotePath, final FSType fsType,
        final AttachListener listener, final AdditionalStrategy additionalStrategy)
        throws FileLakeException {
        // Validation runs before any path is built: the nodeId is checked first, so a rejected id
        // never reaches generateDefaultRmfsPath.
        RequestParams.checkNodeId(nodeId);
        RequestParams.checkNotNull(fsType, "fsType must not be null");
        String volumeLocalPath;
        String volumeRemotePath;
        // For RDFS the caller's local path is checked and both caller paths are used; for other
        // types both caller paths are ignored and generated ones are used instead.
        if (fsType == FSType.RDFS) {
            RequestParams.checkPath(localPath);
            volumeLocalPath = localPath;
            volumeRemotePath = remotePath;
        } else {
            // Example with pkgName "a.b" and nodeId "abcdef0123456789": local becomes
            // "/rmfs_local_a.b_abcdef01" and remote "/rmfs_remote_a.b_abcdef01".
            volumeLocalPath = generateDefaultRmfsPath(DEFAULT_RMFS_LOCAL_PATH, pkgName, nodeId);
            volumeRemotePath = generateDefaultRmfsPath(DEFAULT_RMFS_REMOTE_PATH, pkgName, nodeId);
        }
        // The single mount is sent as a one-entry batch so it goes through the same batchAttach
        // request as multi-path attaches.
        Map<String, String> pathMap = new ArrayMap<>(1);
        pathMap.put(volumeLocalPath, volumeRemotePath);
        // The listener is wrapped together with this ocean into the callback object the service
        // receives in the attach request.
        BatchVolumeCallbackImpl binder = new BatchVolumeCallbackImpl(this, listener);
        // Single-path attaches always use Strategy.ATOM.
        Map<String, String> attachedPath = internalAttach(nodeId, pathMap, fsType, Strategy.ATOM, binder,
            RequestParams.strategyToJson(additionalStrategy));
        // A null result from the service becomes "". The mount path is looked up by the local path
        // that was sent, in the form internalAttach normalized it to.
        if (attachedPath == null) {
            return "";
        } else {
            return attachedPath.get(normalizePath(volumeLocalPath));
        }
    }

    /**
     * 描述：文件湖卸载
     *
     * @param lakeId 文件湖Id
     * @return 结果
     * @throws FileLakeException 业务异常
     */
    public ErrorCode detach(final String lakeId) throws FileLakeException {
        // Empty or null ids are rejected before the service is contacted.
        RequestParams.checkNotEmpty(lakeId, "lakeId must not be null");
        // The service's int result is mapped to an ErrorCode by getStatus.
        return ErrorCode.getStatus(detachVolume(new DetachVolumeInfo(lakeId, pkgName)));
    }

    /**
     * 描述：文件湖卸载
     *
     * @param detachVolumeInfo 卸载信息
     * @return 结果
     * @throws FileLakeException 业务异常
     */
    private int detachVolume(final DetachVolumeInfo detachVolumeInfo) throws FileLakeException {
        // A RemoteException is logged and, like a null remote, propagates as FileLakeException.
        int result = 0;
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                result = remote.detach(detachVolumeInfo);
            }
        } catch (RemoteException e) {
            FileSyncUtil.logError(TAG, "stop DFS service exception, " + e.getMessage());
            throw new FileLakeException();
        }
        return result;
    }

    /**
     * 描述：文件湖挂载
     *
     * @param nodeId 文件湖id
     * @param pathMap 路径
     * @param strategy 策略
     * @param listener 监听
     * @return 结果
     * @throws FileLakeException 业务异常
     */
    public Map<String, String> attach(final String nodeId, final Map<String, String> pathMap,
        final Strategy strategy, BatchAttachListener listener) throws FileLakeException {
        // Delegates with no additional strategy.
        return attach(nodeId, pathMap, strategy, listener, null);
    }

    /**
     * 描述：文件湖批量挂载
     *
     * @param nodeId 文件湖id
     * @param pathMap 路径
     * @param strategy 策略
     * @param listener 监听
     * @param additionalStrategy 附加挂载策略
     * @return 结果
     * @throws FileLakeException 业务异常
     */
    public Map<String, String> attach(final String nodeId, final Map<String, String> pathMap,
        final Strategy strategy, BatchAttachListener listener, AdditionalStrategy additionalStrategy)
        throws FileLakeException {
        // Checks the nodeId, strategy, a non-empty map and a non-null listener in that order, then
        // each local path key; the remote path values are passed on unchecked.
        RequestParams.checkNodeId(nodeId);
        RequestParams.checkNotNull(strategy, "strategy must not be null");
        if (pathMap == null || pathMap.isEmpty()) {
            throw new FileLakeException("pathMap must not be null or empty");
        }
        RequestParams.checkNotNull(listener, "callback must not be null");

        for (Map.Entry<String, String> entry : pathMap.entrySet()) {
            RequestParams.checkPath(entry.getKey());
        }

        BatchVolumeCallbackImpl binder = new BatchVolumeCallbackImpl(this, listener);
        // Batch attaches always request RDFS, and the returned map is keyed by the normalized
        // local paths.
        return internalAttach(nodeId, pathMap, FSType.RDFS, strategy, binder, RequestParams.strategyToJson(additionalStrategy));
    }

    /**
     * 描述：获取文件湖
     *
     * @param nodeId 文件湖id
     * @param localPath 本地路径
     * @param remotePath remotePath
     * @return 结果
     * @throws FileLakeException 业务异常
     */
    public FileLake getFileLake(final String nodeId, final String localPath,
        final String remotePath) throws FileLakeException {
        // Defaults to RDFS, so both paths must pass checkPath.
        return getFileLakeInternal(nodeId, localPath, remotePath, FSType.RDFS);
    }

    /**
     * 描述：获取文件湖
     *
     * @param nodeId 文件湖id
     * @param localPath 本地路径
     * @param remotePath remotePath
     * @param fsType 文件类系
     * @return 结果
     * @throws FileLakeException 业务异常
     */
    public FileLake getFileLake(final String nodeId, final String localPath,
        final String remotePath, final FSType fsType) throws FileLakeException {
        // Passing a non-RDFS type makes the caller's paths irrelevant, because generated RMFS
        // paths are used.
        return getFileLakeInternal(nodeId, localPath, remotePath, fsType);
    }

    private String generateDefaultRmfsPath(String rootPath, String pkgName, String nodeId) {
        // Joins root, package and nodeId prefix with underscores, for example "/rmfs_remote" +
        // "_a.b_" + "abcdef01"; the same nodeId and package always give the same path, which lets
        // attach and getFileLake refer to the same volume.
        return rootPath + "_" + pkgName + "_" + nodeId.substring(0, PATH_NODEID_LENGTH);
    }

    /**
     * Returns null when the service returns no lake or a RemoteException occurs; an
     * IllegalStateException from validation or the call is logged with its error code and rethrown
     * as FileLakeException.
     */
    @Nullable
    private FileLake getFileLakeInternal(final String nodeId, final String localPath,
        final String remotePath, final FSType fsType) throws FileLakeException {
        FileLake fileLake;
        try {
            RequestParams.checkNodeId(nodeId);
            String volumeLocalPath;
            String volumeRemotePath;
            if (fsType == FSType.RDFS) {
                // Unlike attach, RDFS lookups check the remote path as well as the local one.
                RequestParams.checkPath(localPath);
                RequestParams.checkPath(remotePath);
                volumeLocalPath = localPath;
                volumeRemotePath = remotePath;
            } else {
                volumeLocalPath = generateDefaultRmfsPath(DEFAULT_RMFS_LOCAL_PATH, pkgName, nodeId);
                volumeRemotePath = generateDefaultRmfsPath(DEFAULT_RMFS_REMOTE_PATH, pkgName, nodeId);
            }
            GetFileLakeInfo getFileLakeInfo = new GetFileLakeInfo(nodeId, volumeLocalPath, volumeRemotePath, pkgName, fsType);
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                fileLake = remote.getFileLakeNew(getFileLakeInfo);
                if (fileLake == null) {
                    return null;
                }
                // The returned lake is bound to this ocean before it is handed back.
                fileLake.setOcean(this);
                return fileLake;
            }
        } catch (RemoteException e) {
            FileSyncUtil.logError(TAG, "get file lake exception, " + e.getMessage());
        } catch (IllegalStateException e) {
            FileSyncUtil.logError(TAG, "get file lake exception, " + RequestParams.toErrorCode(e));
            throw new FileLakeException();
        }
        return null;
    }

    /**
     * 描述：获取可挂载路径列表
     *
     * @param nodeId 文件湖id
     * @return 结果
     * @throws FileLakeException 业务异常
     */
    public List<String> getAttachablePaths(final String nodeId) throws FileLakeException {
        // Delegates with no additional strategy.
        return getAttachablePaths(nodeId, null);
    }
    /**
     * 描述：获取可挂载路径列表
     *
     * @param nodeId 文件湖id
     * @param additionalStrategy 附加挂载策略
     * @return 结果
     * @throws FileLakeException 业务异常
     */
    @Nullable
    public List<String> getAttachablePaths(final String nodeId, final AdditionalStrategy additionalStrategy)
        throws FileLakeException {
        // Starts as null, so a RemoteException yields null, while a null remote or an
        // IllegalStateException yields FileLakeException.
        List<String> attachablePaths = null;
        RequestParams.checkNodeId(nodeId);
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                attachablePaths
                    = remote.getAttachablePathsNew(new GetAttachablePathsInfo(nodeId, pkgName, RequestParams.strategyToJson(additionalStrategy)));
            }
        } catch (RemoteException e) {
            FileSyncUtil.logError(TAG, "get attachable paths exception, " + e.getMessage());
        } catch (IllegalStateException e) {
            FileSyncUtil.logError(TAG, "get attachable paths exception, " + RequestParams.toErrorCode(e));
            throw new FileLakeException();
        }
        return attachablePaths;
    }

    /**
     * 描述：获取挂载列表
     *
     * @return 结果
     * @throws FileLakeException 业务异常
     */
    public List<String> getMountedList() throws FileLakeException {
        // Unlike getAttachablePaths, a RemoteException here is turned into FileLakeException
        // instead of a null result.
        List<String> mountedLake;
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                mountedLake = remote.getMountedList(pkgName);
            }
        } catch (RemoteException e) {
            FileSyncUtil.logError(TAG, "get mounted device list exception, " + e.getMessage());
            throw new FileLakeException();
        }
        return mountedLake;
    }

    /**
     * 获取文件湖服务端
     *
     * @return 文件湖
     * @throws FileLakeException 业务异常
     */
    public FileLake createFileServer() throws FileLakeException {
        // Any non-SUCCESS status, including FAIL from a RemoteException, ends in FileLakeException
        // below.
        ErrorCode ret = ErrorCode.SUCCESS;
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                ret = ErrorCode.getStatus(remote.createFileServer(pkgName));
            }
        } catch (RemoteException e) {
            FileSyncUtil.logError(TAG, "create file server exception, " + e.getMessage());
            ret = ErrorCode.FAIL;
        }

        if (!ErrorCode.SUCCESS.equals(ret)) {
            FileSyncUtil.logError(TAG, "create file server error code: " + ret.getErrorCode());
            throw new FileLakeException();
        } else {
            // lake id is the hex SHA-256 digest of the package name
            String lakeId;
            if (pkgName != null) {
                try {
                    // Example: byte -1 masked with 0xff is 255 and becomes "ff", byte 10 becomes
                    // "a" and is padded to "0a"; the 32-byte digest always gives 64 hex
                    // characters.
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    digest.update(pkgName.getBytes("UTF8"));
                    byte[] hash = digest.digest();
                    StringBuilder builder = new StringBuilder();
                    for (byte value : hash) {
                        String hex = Integer.toHexString(value & 0xff);
                        if (hex.length() == 1) {
                            builder.append('0');
                        }
                        builder.append(hex);
                    }
                    lakeId = builder.toString();
                } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                    FileSyncUtil.logError("SHA256Utils", " An error happens when sha256Encrypting");
                    // A digest failure leaves lakeId null, yet the server lake is still returned.
                    lakeId = null;
                }
            } else {
                lakeId = null;
            }
            // The returned lake is a DISK lake of type RMFS with empty string fields and this
            // ocean attached.
            return new FileLake(lakeId, "", "", "", "",
                LakeType.DISK, this, FSType.RMFS);
        }
    }

    /**
     * 删除文件服务端
     *
     * @return 错误码
     * @throws FileLakeException 业务异常
     */
    public ErrorCode removeFileServer() throws FileLakeException {
        // Returns the service's status as an ErrorCode; only a null remote or a RemoteException
        // throws.
        ErrorCode ret;
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                ret = ErrorCode.getStatus(remote.removeFileServer(pkgName));
            }
        } catch (RemoteException e) {
            FileSyncUtil.logError(TAG, "remove file server exception, " + e.getMessage());
            throw new FileLakeException();
        }
        return ret;
    }

    /**
     * 描述：文件（临时）句柄关闭
     *
     * @param fd 文件句柄
     * @return 结果
     * @throws FileLakeException 业务异常
     */
    public ErrorCode closeCacheFile(FileDescriptor fd) throws FileLakeException {
        // Errors from duplicating the descriptor or from the call both end in FileLakeException.
        ErrorCode retCode;
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }

                // The caller's descriptor is duplicated for the call, and try-with-resources
                // closes the duplicate afterwards, so the caller's fd stays open and is still the
                // caller's to close.
                try (ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(fd)) {
                    FileSyncUtil.logInfo(TAG, "shared memory fd is " + pfd.getFd());
                    retCode = ErrorCode.getStatus(remote.closeCacheFile(pfd));
                }
            }
        } catch (RemoteException | IOException e) {
            FileSyncUtil.logError(TAG, "close cache file exception, " + e.getMessage());
            throw new FileLakeException();
        }
        return retCode;
    }

    /**
     * 描述：文件（临时）句柄刷新
     *
     * @param fd 文件句柄
     * @param sharedMemoryFd sharedMemoryFd
     * @return 结果
     * @throws FileLakeException 业务异常
     */
    public ErrorCode flushCacheFile(FileDescriptor fd, FileDescriptor sharedMemoryFd)
            throws FileLakeException {
        // Same pattern as closeCacheFile, but with two duplicated descriptors.
        ErrorCode retCode;
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                try (ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(fd)) {
                    // The nested try-with-resources closes the shared memory duplicate first and
                    // then the file duplicate, even when the call throws.
                    try (ParcelFileDescriptor smpfd = ParcelFileDescriptor.dup(sharedMemoryFd)) {
                        FileSyncUtil.logInfo(TAG, "shared memory fd is " + pfd.getFd());
                        retCode = ErrorCode.getStatus(remote.flushCacheFile(pfd, smpfd));
                    }
                }
            }
        } catch (RemoteException | IOException e) {
            FileSyncUtil.logError(TAG, "flush cache file exception, " + e.getMessage());
            throw new FileLakeException();
        }
        return retCode;
    }


    /**
     * 描述：获取别名
     *
     * @param lakeId lakeId
     * @return 结果
     * @throws FileLakeException 业务异常
     */
    @Nullable
    public String getAlias(final String lakeId) throws FileLakeException {
        // The id is checked before the service is contacted.
        RequestParams.checkNotEmpty(lakeId, "lakeId must not be null");
        String alias;
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                alias = remote.getAlias(lakeId);
            }
        } catch (RemoteException e) {
            FileSyncUtil.logError(TAG, "get alias exception, " + e.getMessage());
            // A RemoteException gives null rather than an exception; only a null remote or an
            // empty lakeId throws.
            return null;
        }
        return alias;
    }

    /**
     * 描述：获文件句柄
     *
     * @param nodeId 文件湖id
     * @param path 路径
     * @param flag 标志
     * @return 结果
     * @throws FileLakeException 业务异常
     */
    public FileDescriptor openFile(final String nodeId, final String path, int flag)
            throws FileLakeException {
        // The reply Bundle carries "errorCode", "fd" and "key"; if the call throws RemoteException
        // the empty Bundle stays, getInt returns 0 and getParcelable returns null, so the method
        // ends at the null fd check.
        Bundle bundle = new Bundle();
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                OpenFileInfo openFileInfo = new OpenFileInfo(nodeId, path, pkgName, flag);
                bundle = remote.openFile(openFileInfo);
            }
        } catch (RemoteException e) {
            FileSyncUtil.logError(TAG, "open file exception, " + e.getMessage());
        }
        if (bundle == null) {
            FileSyncUtil.logError(TAG, "failed to obtain bundle information");
            throw new FileLakeException();
        }
        // A missing "errorCode" reads as 0 and counts as success; any nonzero value throws.
        int errorCode = bundle.getInt("errorCode");
        if (errorCode != 0) {
            FileSyncUtil.logError(TAG, "open file error code: " + errorCode);
            ErrorCode retCode = ErrorCode.getStatus(errorCode);
            throw new FileLakeException();
        }
        ParcelFileDescriptor fd = bundle.getParcelable("fd");
        // The key is passed back to the service through clearPfd once the descriptor has been
        // read; a failure there is only logged and does not stop the open.
        int key = bundle.getInt("key");
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                remote.clearPfd(key);
            }
        } catch (RemoteException e) {
            FileSyncUtil.logError(TAG, "clear pfd exception, " + e.getMessage());
        }
        // The null check runs after clearPfd, so the key is sent back even when no descriptor came
        // with the reply.
        if (fd == null) {
            FileSyncUtil.logError(TAG, "obtaining fd in transmission information");
            throw new FileLakeException();
        } else {
            // The caller owns the returned descriptor and must close it.
            return takeDescriptor(fd);
        }
    }

    /**
     * 描述：文件（临时）句柄获取
     *
     * @param nodeId nodeId
     * @param path path
     * @param flag flag
     * @return 结果
     * @throws FileLakeException 业务异常
     */
    public FileDescriptor openCacheFile(final String nodeId, final String path, int flag)
            throws FileLakeException {
        // Follows the same Bundle, clearPfd and takeDescriptor steps as openFile, but the request
        // goes through openCacheFile.
        Bundle bundle = new Bundle();
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                OpenFileInfo openFileInfo = new OpenFileInfo(nodeId, path, pkgName, flag);
                bundle = remote.openCacheFile(openFileInfo);
            }
        } catch (RemoteException e) {
            FileSyncUtil.logError(TAG, "open file exception, " + e.getMessage());
        }
        if (bundle == null) {
            FileSyncUtil.logError(TAG, "failed to obtain bundle information");
            throw new FileLakeException();
        }
        int errorCode = bundle.getInt("errorCode");
        if (errorCode != 0) {
            FileSyncUtil.logError(TAG, "open file error code: " + errorCode);
            ErrorCode retCode = ErrorCode.getStatus(errorCode);
            throw new FileLakeException();
        }
        ParcelFileDescriptor fd = bundle.getParcelable("fd");
        int key = bundle.getInt("key");
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                remote.clearPfd(key);
            }
        } catch (RemoteException e) {
            FileSyncUtil.logError(TAG, "clear pfd exception, " + e.getMessage());
        }
        // The null check runs after clearPfd, so the key is sent back even when no descriptor came
        // with the reply.
        if (fd == null) {
            FileSyncUtil.logError(TAG, "obtaining fd in transmission information");
            throw new FileLakeException();
        } else {
            return takeDescriptor(fd);
        }
    }

    /**
     * Os.dup returns a new descriptor, and the ParcelFileDescriptor is closed in finally whether
     * or not the dup worked, so only the returned descriptor is left open.
     */
    private static FileDescriptor takeDescriptor(ParcelFileDescriptor pfd) throws FileLakeException {
        try {
            return Os.dup(pfd.getFileDescriptor());
        } catch (ErrnoException e) {
            FileSyncUtil.logError(TAG, "dup fd exception, " + e.getMessage());
            throw new FileLakeException();
        } finally {
            try {
                pfd.close();
            } catch (IOException e) {
                FileSyncUtil.logError(TAG, "close pfd exception, " + e.getMessage());
            }
        }
    }

    /**
     * Runs on the main thread; disconnect runs before the callback, so by the time onError fires
     * isInitialized is false and remote is null.
     */
    private void failInit(ErrorCode error) {
        mainHandler.post(() -> {
            disconnect();
            InitCallback callback = connectCallback;
            if (callback != null) {
                callback.onError(error);
            }
        });
    }

    /**
     * 描述：文件/文件夹创建
     *
     * @param fd fd
     * @param path path
     * @param isDir isDir
     * @return 错误代码
     * @throws FileLakeException 业务异常
     */
    public ErrorCode createFile(FileDescriptor fd, String path, int isDir)
            throws FileLakeException {
        // The descriptor is duplicated and then closed as in closeCacheFile; isDir is an int flag
        // passed through unchanged in CreateFileInfo.
        ErrorCode retCode;
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                try (ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(fd)) {
                    FileSyncUtil.logInfo(TAG, "give fd is " + pfd.getFd());
                    CreateFileInfo createFileInfo = new CreateFileInfo(path, pkgName, isDir);
                    retCode = ErrorCode.getStatus(remote.createFile(pfd, createFileInfo));
                }
            }
        } catch (RemoteException | IOException e) {
            FileSyncUtil.logError(TAG, "create file exception, " + e.getMessage());
            throw new FileLakeException();
        }
        return retCode;
    }

    /**
     * 描述：监测文件湖是否可用
     *
     * @param fileLake fileLake
     * @return 错误代码
     * @throws FileLakeException 业务异常
     */
    public ErrorCode checkFileLakeAvailable(FileLake fileLake) throws FileLakeException {
        // A null lake throws; otherwise services below version 2 and RemoteExceptions give FAIL,
        // and only a null remote throws.
        RequestParams.checkNotNull(fileLake, "filelake must not be null");
        if (serviceVersion.get() < NEW_INTERFACE_VERSION) {
            return ErrorCode.FAIL;
        }
        ErrorCode retCode;
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                retCode = ErrorCode.getStatus(remote.checkFileLakeAvailable(new CheckFileLakeAvailableInfo(fileLake, pkgName)));
            }
        } catch (RemoteException e) {
            FileSyncUtil.logError(TAG, "checkFileLakeAvailable exception, " + e.getMessage());
            return ErrorCode.FAIL;
        }
        return retCode;
    }

    /**
     * 可见白名单设置
     *
     * @param visibleWhitelistInfo 可见白名单设置入参
     * @return 错误代码
     * @throws FileLakeException 业务异常
     */
    public ErrorCode setVisibleWhitelist(VisibleWhitelistInfo visibleWhitelistInfo) throws FileLakeException {
        // The info and its nodeId are checked before the version gate, so invalid input throws
        // even on an old service.
        RequestParams.checkNotNull(visibleWhitelistInfo, "visible whitelist info must not be null");
        RequestParams.checkNodeId(visibleWhitelistInfo.getNodeId());
        // The version is checked before remote, so with an old service FAIL is returned even when
        // no connection exists.
        if (serviceVersion.get() < WHITELIST_VERSION) {
            return ErrorCode.FAIL;
        }
        ErrorCode retCode;
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                retCode = ErrorCode.getStatus(remote.setVisibleWhitelist(visibleWhitelistInfo));
            }
        } catch (RemoteException e) {
            FileSyncUtil.logError(TAG, "set visible whitelist exception, " + e.getMessage());
            return ErrorCode.FAIL;
        } catch (IllegalStateException e) {
            FileSyncUtil.logError(TAG, "set visible whitelist exception, " + RequestParams.toErrorCode(e));
            throw new FileLakeException();
        }
        return retCode;
    }

    /**
     * 描述：设置附加挂载策略
     *
     * @param fileLake fileLake
     * @param additionalStrategy 附加挂载策略
     * @return 错误信息
     * @throws FileLakeException 业务异常
     */
    public ErrorCode setAdditionalStrategy(FileLake fileLake, AdditionalStrategy additionalStrategy) throws FileLakeException {
        // A null lake throws; services below NEW_INTERFACE_VERSION get FAIL without a call, and
        // the strategy is sent as JSON together with the lake.
        RequestParams.checkNotNull(fileLake, "filelake must not be null");
        if (serviceVersion.get() < NEW_INTERFACE_VERSION) {
            return ErrorCode.FAIL;
        }
        ErrorCode retCode;
        try {
            synchronized (remoteLock) {
                if (remote == null) {
                    throw new FileLakeException();
                }
                retCode = ErrorCode.getStatus(remote.setAdditionalStrategy(new SetPositiveStrategyInfo(fileLake, RequestParams.strategyToJson(additionalStrategy))));
            }
        } catch (RemoteException e) {
            FileSyncUtil.logError(TAG, "checkFileLakeAvailable exception, " + e.getMessage());
            return ErrorCode.FAIL;
        }
        return retCode;
    }

    /**
     * Called from deInit and, on the main thread, when init fails or onError reports an error
     * other than the config ones.
     */
    public final ErrorCode disconnect() {
        // Without a live connection, this returns LOCAL_SERVICE_NOT_CONNECTED and does not touch
        // remote, but still releases any binding that is held.
        if (!isInitialized.get()) {
            FileSyncUtil.logWarn(TAG, "FileOcean has not been initialized.");
            try {
                connection.context.unbindService(connection.connection);
            } catch (IllegalArgumentException e) {
                FileSyncUtil.logInfo("RemoteServiceConnection", "unbind service catch an exception");
            }
            return ErrorCode.LOCAL_SERVICE_NOT_CONNECTED;
        }
        FileSyncUtil.logInfo(TAG, "begin to disconnect file manager");
        // A failed unregister is only logged, and remote is cleared either way so later calls
        // throw FileLakeException.
        synchronized (remoteLock) {
            try {
                remote.unregisterClient(watcher.clientInfo);
            } catch (RemoteException e) {
                FileSyncUtil.logError("ClientWatcher", "stop remote exception: " + e.getMessage());
            }
            remote = null;
        }
        try {
            // IllegalArgumentException means the service was not bound and is only logged.
            connection.context.unbindService(connection.connection);
        } catch (IllegalArgumentException e) {
            FileSyncUtil.logInfo("RemoteServiceConnection", "unbind service catch an exception");
        }
        // Cleared last, after the binding is released, so a later init can bind again.
        isInitialized.set(false);
        return ErrorCode.SUCCESS;
    }

    /**
     * Builds the batch request under remoteLock, so a disconnect cannot run between building the
     * request and sending it; a null remote or a RemoteException becomes FileLakeException, and
     * the service's map is returned as it is, possibly null.
     */
    private Map<String, String> internalAttach(String nodeId,
        Map<String, String> pathMap, FSType fsType, Strategy strategy,
        BatchVolumeCallbackImpl binder, String additionalStrategy)
        throws FileLakeException {
        Map<String, String> attachedPath;
        synchronized (remoteLock) {
            BatchAttachVolumeInfo batchAttachVolumeInfo = new BatchAttachVolumeInfo();
            batchAttachVolumeInfo.businessId = businessId;
            batchAttachVolumeInfo.nodeId = nodeId;
            batchAttachVolumeInfo.pkgName = pkgName;
            // Keys that become equal after normalization collapse into one entry, and the value
            // from the entry seen later in iteration wins.
            Map<String, String> normalizePathMap = new HashMap<>();
            pathMap.entrySet().forEach(entry -> putNormalizedEntry(normalizePathMap, entry));
            batchAttachVolumeInfo.pathMap = normalizePathMap;
            batchAttachVolumeInfo.fsType = fsType;
            batchAttachVolumeInfo.strategy = strategy;
            batchAttachVolumeInfo.binder = binder;
            batchAttachVolumeInfo.additionalStrategy = additionalStrategy;
            try {
                if (remote == null) {
                    throw new FileLakeException();
                }
                attachedPath = remote.batchAttach(batchAttachVolumeInfo);
            } catch (RemoteException e) {
                FileSyncUtil.logError(TAG, "remote exception: " + e.getMessage());
                throw new FileLakeException();
            }
        }
        return attachedPath;
    }

    // lower-cases the part after the emulated storage prefix so equal paths map to one key
    private static void putNormalizedEntry(Map<String, String> normalizePathMap,
        Map.Entry<String, String> entry) {
        normalizePathMap.put(normalizePath(entry.getKey()), entry.getValue());
    }

    /**
     * Example: "/mnt/user/0/emulated/0/DCIM/A.jpg" becomes "/mnt/user/0/emulated/0/dcim/a.jpg"; 22
     * is the prefix length, and paths without the prefix are returned unchanged.
     */
    private static String normalizePath(String key) {
        if (key.startsWith("/mnt/user/0/emulated/0")) {
            key = "/mnt/user/0/emulated/0" + key.substring(22, key.length()).toLowerCase();
        }
        return key;
    }
}
