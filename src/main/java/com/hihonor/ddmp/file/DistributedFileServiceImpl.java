/*
 * Implements the binder side of a distributed file service: most requests go to a native library,
 * and the Java side keeps track of what those calls leave open. Every incoming transaction passes
 * through onTransact, which waits for the communication layer to report readiness and checks the
 * caller's permission before dispatching to the stub. Attach results are stored in
 * AttachCallbackManager and in a package-to-lake-id map, so detach, unregister and client death
 * can undo them per package. Opened descriptors stay in pfdMap until clearPfd, and cache
 * descriptors stay in cacheFdMap under a hash key that the caller carries in a memory file. init
 * must run before use and destroy undoes it; idle checks run on a shared handler thread and may
 * unbind the remote service.
 */
package com.hihonor.ddmp.file;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Pair;
import android.view.WindowManager;

import com.hihonor.android.os.storage.StorageManagerEx;
import com.hihonor.ddmp.common.BusinessConfig;
import com.hihonor.ddmp.communication.Communicator;
import com.hihonor.ddmp.dfx.DFXReporter;
import com.hihonor.ddmp.dfx.FileFaultInfo;
import com.hihonor.ddmp.file.dcc.DccManager;
import com.hihonor.ddmp.file.entity.BatchAttachVolumeInfo;
import com.hihonor.ddmp.file.entity.CheckFileLakeAvailableInfo;
import com.hihonor.ddmp.file.entity.ClientInfo;
import com.hihonor.ddmp.file.entity.CreateFileInfo;
import com.hihonor.ddmp.file.entity.DetachVolumeInfo;
import com.hihonor.ddmp.file.entity.ErrorCode;
import com.hihonor.ddmp.file.entity.FSType;
import com.hihonor.ddmp.file.entity.GetAttachablePathsInfo;
import com.hihonor.ddmp.file.entity.GetFileLakeInfo;
import com.hihonor.ddmp.file.entity.InitConfig;
import com.hihonor.ddmp.file.entity.MessageType;
import com.hihonor.ddmp.file.entity.OpenFileInfo;
import com.hihonor.ddmp.file.entity.ServiceMessage;
import com.hihonor.ddmp.file.entity.SetPositiveStrategyInfo;
import com.hihonor.ddmp.file.entity.Strategy;
import com.hihonor.ddmp.file.entity.VisibleWhitelistInfo;
import com.hihonor.ddmp.file.util.DetachType;
import com.hihonor.ddmp.file.util.DfsLog;
import com.hihonor.ddmp.file.util.HashUtil;
import com.hihonor.ddmp.file.util.PermissionChecker;
import com.hihonor.ddmp.file.util.StringUtils;
import async.SafeRunnable2;
import fileservice.FileServiceConnector;
import helpers.SafeDelayedRunner;
import ipc2.BatchVolumeCallback;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * DistributedFileServiceImpl class, all method implements.
 */
public class DistributedFileServiceImpl extends IFileService.FileServiceStub implements
        ClientManager.ClientManagerCallback {
    private static final String TAG = "DistributedFileServiceImpl";
    private static final String SERVICE_NAME = "com.hihonor.ddmp.file.FILE";
    private static final String DEFAULT_PKG_NAME = "com.hihonor.ddmp";
    /**
     * Buffer size for each read in FlushFile: 1 MiB.
     */
    private static final int FILE_FLUSH_SIZE = 1024 * 1024;
    /**
     * Maximum number of key bytes read back from a cache descriptor. The key written by
     * openCacheFile must fit in these 1024 bytes to match its cacheFdMap entry.
     */
    private static final int READ_MF_SIZE = 1024;
    /**
     * Delay before unbinding the remote service after nativeInit fails: 3 seconds.
     */
    private static final long UNBIND_SERVICE_DELAY = 3000;
    /**
     * 10 * 60_000 ms = 10 minutes. onAllServerStop waits this long before the idle check.
     */
    private static final long SERVICE_DESTROY_DELAY = 10 * 60_000L;
    /**
     * The longest time onTransact waits for the ready callback before it dispatches anyway.
     */
    private static final long READY_TIMEOUT = 5_000L;

    /**
     * Static and volatile, so the button listeners, which run on the main thread, and the thread
     * blocked in popUpAlertDialog see the same value.
     */
    private static volatile boolean isPositive = false;

    static {
        // Loads the library behind every native method in a static initializer, so it is loaded
        // before any instance can call one.
        System.loadLibrary("FileSync");
    }

    /**
     * Counted down exactly once, by the Communicator ready callback registered in init. After
     * that, every await in onTransact returns at once.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * Maps a package name to the lake ids it attached through batchAttach, so they can be detached
     * when the package unregisters or dies. It is a plain HashMap, so every access synchronizes on
     * the map itself.
     */
    private final Map<String, Set<String>> pkgToLakeIdMap = new HashMap<>();
    private final ClientManager clientManager;
    private final Context context;
    /**
     * Holds a lock, a Handler and its HandlerThread. init creates the thread only once; destroy
     * quits it and clears both fields.
     */
    private final SafeDelayedRunner HANDLER;
    /**
     * Maps a descriptor's fd number to the ParcelFileDescriptor handed to a client. The entry
     * stays open until clearPfd removes it under this map's lock.
     */
    private final Map<Integer, ParcelFileDescriptor> pfdMap = new HashMap<>();
    /**
     * Maps a cache key string to the cache descriptor returned by native code. openCacheFile adds
     * entries, flushCacheFile writes through them, and closeCacheFile removes and closes them.
     */
    private final Map<String, ParcelFileDescriptor> cacheFdMap = new ConcurrentHashMap<>();
    private final PermissionChecker permissionChecker;
    /**
     * Client version threshold. Clients below 3 get a logged error and an empty or null result;
     * clients at 3 or above receive the IllegalStateException from getAttachablePathsNew and
     * getFileLakeNew.
     */
    private int miniVersionThrowException = 3;
    /**
     * Read by onAllServerStop. A value of 0 there stops the Android service at once.
     */
    private AtomicInteger bindFlag = new AtomicInteger(0);
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    /**
     * Created again on each popUpAlertDialog call and counted down by whichever dialog button is
     * pressed.
     */
    private CountDownLatch latch;

    /**
     * Creates the service implementation.
     *
     * @param context context
     */
    public DistributedFileServiceImpl(Context context) {
        this.HANDLER = new SafeDelayedRunner();
        // ClientManager gets this object as its callback, so onAllClientsDisconnected and
        // onClientDied are called back here.
        this.clientManager = new ClientManager(this);
        this.context = context;
        this.permissionChecker = new PermissionChecker(context);
    }

    /**
     * Returns a raw status that registerClient maps through ErrorCode.getStatus.
     */
    private native int nativeCheckBusiness(String callerName, String pkgName);

    private native void nativeInitConfig(String configName, String pkgName);

    private native void nativeDestroyConfig(String pkgName);

    private native int nativeInit();

    private native int nativeDestroy();

    private native boolean nativeIsAllServerStop();

    private native boolean nativeIsAllMountInfoDetach();

    /**
     * Receives a raw fd whose ownership was already detached from its ParcelFileDescriptor.
     */
    private native int nativeCreateFile(int fd, String name, String pkgName, int ttl);

    private native int nativeCreateFileServer(String pkgName);

    private native int nativeRemoveFileServer(String pkgName);

    private native ArrayList<String> nativeGetAttachablePaths(String peer, String pkgName,
                                                             String additionalStrategy);

    /**
     * Returns a map of local path to lake id for each path that was attached. fsType and strategy
     * are passed as enum ordinals, so the Java enum order must match what the native side expects.
     */
    private native Map<String, String> nativeAttachVolume(String businessId, String peer,
                                                          int fsType, Map<String, String> params,
                                                          String pkgName, int strategy, String additionalStrategy);

    /**
     * type is a DetachType ordinal: DETACH for an explicit detach, BUSINESS_CRASH for per-package
     * cleanup.
     */
    private native int nativeDetachVolume(String volumeId, String callerId, int type);

    private native ArrayList<String> nativeGetMountedDeviceList(String callerId);

    private native FileLake nativeGetFileLake(String peer, String localPath, String remotePath,
                                              String pkgName, int type);

    private native String nativeGetAlias(String callerId);

    /**
     * On a non-null result, element 0 is an error code and, when that code is 0, element 1 is an
     * fd owned by the caller.
     */
    private native ArrayList<Integer> nativeOpenFile(String nodeId, String path, String callerId, int perm);

    private native int nativeCheckFileLakeAvailable(String callerId, String fileLakeId, String peer,
                                                    String localPath, String remotePath, int fsType);

    private native int nativeSetPositiveStrategy(String id, String addStrategy);

    private native int nativeSetVisibleWhitelist(String nodeId, ArrayList<String> path, int flag);

    private native int nativeGetServiceVersion();

    private native void nativeRemovableDeviceChange(boolean isMounted, String path);

    /**
     * Copies source into dest in chunks of at most 1 MiB until read returns 0 or -1, so a 2.5 MiB
     * source takes at least three writes. Returns 0 on success, or the FAIL code on any
     * IOException.
     */
    private int FlushFile(FileDescriptor source, FileDescriptor dest) {
        try (FileInputStream inputStream = new FileInputStream(source);
             FileOutputStream outputStream = new FileOutputStream(dest)) {
            byte[] buffer = new byte[FILE_FLUSH_SIZE];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                DfsLog.i(TAG, "read file " + bytesRead);
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            return 0;
        } catch (IOException e) {
            DfsLog.e(TAG, "read file error, message info " + e.getMessage());
            return ErrorCode.FAIL.getErrorCode();
        }
    }

    /**
     * Used when a whole batch is rejected. Only errorPath is reported as already mounted; every
     * other requested path is reported as NOT_MOUNTED because none of them will be attached.
     */
    private static void putMountStatus(String path, HashMap<String, ErrorCode> batchResult,
                                       Map.Entry<String, String> itemResult) {
        if (itemResult.getKey().equals(path)) {
            batchResult.put(itemResult.getKey(), ErrorCode.MOUNT_POINT_HAS_BEEN_MOUNTED);
        } else {
            batchResult.put(itemResult.getKey(), ErrorCode.NOT_MOUNTED);
        }
    }

    /**
     * Removes an unusable path from the request map, which is the caller's volumeInfo.pathMap
     * itself, and reports that path as already mounted.
     */
    private static void removeAndRecordMounted(
            Map<String, String> pathMap,
            HashMap<String, ErrorCode> batchResult,
            Map.Entry<String, String> pathEntry) {
        pathMap.remove(pathEntry.getKey());
        batchResult.put(pathEntry.getKey(), ErrorCode.MOUNT_POINT_HAS_BEEN_MOUNTED);
    }

    /**
     * BroadcastReceiver for MEDIA_MOUNTED, MEDIA_UNMOUNTED and MEDIA_EJECT,
     * passes the removable device path to native code.
     */
    private final BroadcastReceiver mUsbStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The data URI carries the volume path. Without it there is nothing to pass to native
            // code.
            Uri uri = intent.getData();
            if (uri == null) {
                DfsLog.e(TAG, "onReceive uri is null.");
                return;
            }
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                DfsLog.i(TAG, "onReceive action: " + action + ", " + "path: " + StringUtils.getPriPrint(uri.getPath()));
                // MEDIA_MOUNTED reports the path as added; MEDIA_UNMOUNTED and MEDIA_EJECT both
                // report it as removed.
                switch (intent.getAction()) {
                    case Intent.ACTION_MEDIA_MOUNTED:
                        nativeRemovableDeviceChange(true, uri.getPath());
                        break;
                    case Intent.ACTION_MEDIA_UNMOUNTED:
                    case Intent.ACTION_MEDIA_EJECT:
                        nativeRemovableDeviceChange(false, uri.getPath());
                        break;
                    default:
                        DfsLog.w(TAG, "onReceive invalid intent.");
                        break;
                }
            } else {
                DfsLog.e(TAG, "onReceive action is null.");
            }
        }
    };

    /**
     * Filters a batch before attaching. AttachCallbackManager.checkLocalPath returns the paths
     * that cannot be used. Example for a request {A, B, C} where only B is unusable: under ATOM
     * the callback receives {A: NOT_MOUNTED, B: MOUNTED, C: NOT_MOUNTED} and an empty map is
     * returned; under any other strategy the callback receives {B: MOUNTED} and {A, C} is
     * returned.
     */
    private Map<String, String> checkLocalPath(BatchAttachVolumeInfo volumeInfo) throws RemoteException {
        Map<String, String> pathMap = volumeInfo.pathMap;

        Map<String, String> invalidMap = AttachCallbackManager.checkLocalPath(pathMap);
        if (invalidMap.size() != 0) {
            HashMap<String, ErrorCode> ret = new HashMap<>();
            // One fault report per batch that has unusable paths, however many of them there are.
            DFXReporter.reportAttachFault(new FileFaultInfo.Builder()
                    .setErrorCode(ErrorCode.MOUNT_POINT_HAS_BEEN_MOUNTED.getErrorCode())
                    .setServiceVersion("1400000001")
                    .setSdkVersion("33")
                    .setTargetNodeId(StringUtils.getPriPrint(volumeInfo.nodeId))
                    .setPkgName(volumeInfo.pkgName)
                    .setOperationType("Attach")
                    .setExternalErrorCode(0).build());

            if (volumeInfo.strategy == Strategy.ATOM) {
                // Under ATOM only the first unusable path in key-set order is reported as mounted.
                // Other unusable paths fall into the NOT_MOUNTED branch of putMountStatus.
                String errorPath =
                        invalidMap.keySet().stream()
                                .findFirst()
                                .get();
                DfsLog.i(TAG, "batchAttach invalidPath: "
                        + StringUtils.getPriHalfPrint(errorPath));
                pathMap.entrySet()
                        .forEach(
                                pathEntry -> putMountStatus(errorPath, ret, pathEntry));
                BatchVolumeCallback.Stub.asInterface(volumeInfo.binder)
                        .onVolumeBatch(volumeInfo.nodeId, ret);
                return new HashMap<>();
            }

            invalidMap.entrySet()
                    .forEach(
                            pathEntry -> removeAndRecordMounted(pathMap, ret, pathEntry));
            BatchVolumeCallback.Stub.asInterface(volumeInfo.binder)
                    .onVolumeBatch(volumeInfo.nodeId, ret);
            // Every path was removed, so an empty map is returned.
            if (pathMap.size() == 0) {
                return new HashMap<>();
            }
        }
        return pathMap;
    }

    @Override
    public Map<String, String> batchAttach(BatchAttachVolumeInfo volumeInfo) throws RemoteException {
        // checkLocalPath may already have sent rejections to the callback binder. Only the paths
        // it returns, possibly none, go to native attach.
        Map<String, String> pathMap = checkLocalPath(volumeInfo);
        Map<String, String> result = nativeAttachVolume(volumeInfo.businessId, volumeInfo.nodeId,
            volumeInfo.fsType.ordinal(), pathMap, volumeInfo.pkgName, volumeInfo.strategy.ordinal(),
            volumeInfo.additionalStrategy);
        // Each attached path is registered with its lake id and callback binder. The lake id is
        // also recorded under the package, so detachVolumesForPackage can find it later.
        for (Map.Entry<String, String> entry: result.entrySet()) {
            String path = entry.getKey();
            String lakeId = entry.getValue();
            AttachCallbackManager.addAttachCallback(path, new Pair<>(lakeId, volumeInfo.binder));
            recordLakeIdForPackage(lakeId, volumeInfo.pkgName);
        }
        return result;
    }

    public void checkConflictServiceInfo(String serviceInfo) {
        DccManager.getInstance().checkConflictServiceInfo(serviceInfo);
    }

    @Override
    public int checkFileLakeAvailable(CheckFileLakeAvailableInfo sourceInfo) {
        // The package name is passed as the native callerId, and the lake's fsType as its ordinal.
        FileLake source = sourceInfo.getLake();
        return nativeCheckFileLakeAvailable(sourceInfo.getPkgName(), source.getId(), source.getNodeId(),
                source.getLocalPath(), source.getRemotePath(), source.getFsType().ordinal());
    }

    @Override
    public void clearPfd(int fd) {
        ParcelFileDescriptor pfd;
        synchronized (pfdMap) {
            pfd = pfdMap.remove(fd);
        }
        if (pfd == null) {
            return;
        }
        try {
            pfd.close();
        } catch (IOException e) {
            DfsLog.e(TAG, "close ParcelFileDescriptor failed, " + e.getMessage());
        }
    }

    /**
     * Reads the cache key a client passes back. It first seeks to offset 0, so the read does not
     * depend on the caller's file position, then reads up to 1024 bytes. The given descriptor is
     * closed in every case, so callers must not use it afterwards. Returns null on a read error.
     */
    private String readCacheFdKey(ParcelFileDescriptor cachefd) {
        seekTo(cachefd);
        byte[] key = new byte[READ_MF_SIZE];
        int bufferRead = 0;
        try (FileInputStream inputStream = new FileInputStream(cachefd.getFileDescriptor())) {
            bufferRead = inputStream.read(key);
        } catch (IOException e) {
            DfsLog.e(TAG, "read file error, message info " + e.getMessage());
            return null;
        } finally {
            try {
                cachefd.close();
            } catch (IOException e) {
                DfsLog.e(TAG, "close file error, message info " + e.getMessage());
            }
        }
        return new String(key, 0, bufferRead, StandardCharsets.UTF_8);
    }

    @Override
    public int closeCacheFile(ParcelFileDescriptor cachefd) {
        DfsLog.i(TAG, String.format(Locale.getDefault(), "closeCacheFile"));
        String key = readCacheFdKey(cachefd);
        if (key == null) {
            return ErrorCode.FAIL.getErrorCode();
        }
        ParcelFileDescriptor pfd = cacheFdMap.remove(key);
        if (pfd == null) {
            DfsLog.i(TAG, "pfd is null");
            return ErrorCode.FAIL.getErrorCode();
        }
        try {
            pfd.close();
            return 0;
        } catch (IOException e) {
            DfsLog.e(TAG, "close cache file error, message info " + e.getMessage());
            return ErrorCode.FAIL.getErrorCode();
        }
    }

    @Override
    public int createFile(ParcelFileDescriptor pfd, CreateFileInfo fileInfo) {
        // detachFd gives ownership of the raw fd to native code, so pfd no longer closes it.
        int fd = pfd.detachFd();
        DfsLog.i(
                TAG,
                String.format(Locale.getDefault(),
                        "createFile: fd(%d), name(%s), packageName(%s), aliveTime(%d)",
                        fd, fileInfo.getName(), fileInfo.getPackageName(), fileInfo.getAliveTime()));
        return nativeCreateFile(fd, fileInfo.getName(), fileInfo.getPackageName(), fileInfo.getAliveTime());
    }

    @Override
    public int createFileServer(String packageName) {
        DfsLog.i(TAG, "createFileServer: packageName(" + packageName + ")");
        return nativeCreateFileServer(packageName);
    }

    /**
     * Undoes init. IllegalArgumentException is caught because unregisterReceiver throws it when
     * the receiver was never registered, for example when destroy runs without init.
     */
    public int destroy() {
        try {
            context.unregisterReceiver(mUsbStateChangeReceiver);
        } catch (IllegalArgumentException e) {
            DfsLog.w(TAG, "unregister a receiver which is not registered.");
        }
        AttachCallbackManager.clearAllAttachCallback();
        nativeDestroy();
        // Stop the handler thread if it is running.
        synchronized (HANDLER.lock) {
            if (HANDLER.handler != null) {
                HANDLER.handler = null;
                HANDLER.handlerThread.quit();
                HANDLER.handlerThread = null;
            }
        }
        DFXReporter.stop();
        DccManager.getInstance().deInit();
        // Publishes the idle property values before the communicator is torn down.
        resetProperties();
        Communicator.onDestroy();
        return 0;
    }

    @Override
    public int detach(DetachVolumeInfo volumeInfo) {
        DfsLog.i(TAG,
                String.format(Locale.getDefault(), "detachVolume: volumeId(%s), pkgName(%s)",
                        volumeInfo.getLakeId(), volumeInfo.getPkgName()));
        int ret = nativeDetachVolume(volumeInfo.getLakeId(), volumeInfo.getPkgName(),
                DetachType.DETACH.ordinal());
        if (ret == 0) {
            deleteLakeIdRecordForPackage(volumeInfo.getLakeId(), volumeInfo.getPkgName());
            AttachCallbackManager.deleteAttachCallbackByLakeId(volumeInfo.getLakeId());
        }
        return ret;
    }

    @Override
    public int flushCacheFile(ParcelFileDescriptor cacheFd, ParcelFileDescriptor pfd) {
        DfsLog.i(TAG, String.format(Locale.getDefault(), "flushCacheFile"));
        try {
            String key = readCacheFdKey(cacheFd);
            if (key == null) {
                return ErrorCode.FAIL.getErrorCode();
            }
            ParcelFileDescriptor storedCacheFd = cacheFdMap.get(key);
            if (storedCacheFd == null) {
                DfsLog.e(TAG, "pfd is null");
                return ErrorCode.FAIL.getErrorCode();
            }
            int ret = FlushFile(pfd.getFileDescriptor(), storedCacheFd.getFileDescriptor());
            if (ret != 0) {
                DfsLog.e(TAG, "flush file error");
                return ret;
            }
            return 0;
        } finally {
            try {
                pfd.close();
            } catch (IOException e) {
                DfsLog.e(TAG, "close file error, message info " + e.getMessage());
            }
        }
    }

    @Override
    public String getAlias(String nodeId) {
        return nativeGetAlias(nodeId);
    }

    /**
     * Lists the absolute directories of the device's storage volumes. Volumes whose getDirectory
     * returns null are skipped.
     */
    public List<String> getAttachablePaths() {
        StorageVolume[] storageVolumes =
                StorageManagerEx.getVolumeList(
                        (StorageManager) context.getSystemService(Context.STORAGE_SERVICE));
        List<String> paths = new ArrayList<>();
        for (StorageVolume storageVolume : storageVolumes) {
            if (storageVolume.getDirectory() != null) {
                DfsLog.i(TAG, "getAttachablePaths path: "
                        + StringUtils.getPriPrint(storageVolume.getDirectory().getAbsolutePath()));
                paths.add(storageVolume.getDirectory().getAbsolutePath());
            }
        }
        return paths;
    }

    @Override
    public List<String> getAttachablePaths(String peer) {
        ArrayList<String> list = new ArrayList<>();
        try {
            list = nativeGetAttachablePaths(peer, "default", "");
        } catch (IllegalStateException e) {
            DfsLog.e(TAG, "get attachable paths failed, " + e.getMessage());
        }
        DfsLog.i(TAG, "getAttachablePaths: nodeId(" + StringUtils.getPriPrint(peer) + "), path(" + list + ")");
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    @Override
    public List<String> getAttachablePathsNew(GetAttachablePathsInfo getAttachablePathsInfo) {
        ArrayList<String> list = new ArrayList<>();
        try {
            list = nativeGetAttachablePaths(getAttachablePathsInfo.getNodeId(),
                    getAttachablePathsInfo.getPkgName(), getAttachablePathsInfo.getAdditionalStrategy());
        } catch (IllegalStateException e) {
            int clientVersion;
            synchronized (clientManager) {
                // Values are Pair(ClientInfo, ClientDeathRecipient), as stored by registerClient.
                Pair<?, ?> client = (Pair<?, ?>) clientManager.clients.get(getAttachablePathsInfo.getPkgName());
                clientVersion = client == null
                        ? clientManager.state : ((ClientInfo) client.first).clientVersion;
            }
            if (clientVersion < miniVersionThrowException) {
                DfsLog.e(TAG, "get attachable paths error " +  e.getMessage());
            } else {
                throw e;
            }
        }
        DfsLog.i(TAG, "getAttachablePaths: nodeId(" + StringUtils.getPriPrint(getAttachablePathsInfo.getNodeId())
                + "), path(" + list + ")");
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * Gets the bind flag.
     *
     * @return bindflag
     */
    public int getBindFlag() {
        return bindFlag.get();
    }

    @Override
    public FileLake getFileLake(String nodeId, String localPath, String remotePath) {
        DfsLog.i(TAG, String.format(Locale.getDefault(), "getFileLake: nodeId(%s), localPath(%s)",
                StringUtils.getPriPrint(nodeId), StringUtils.getPriHalfPrint(localPath)));
        FileLake fileLake = null;
        try {
            fileLake = nativeGetFileLake(nodeId, localPath, remotePath, "", FSType.RDFS.ordinal());
        } catch (IllegalStateException e) {
            DfsLog.e(TAG, "get file lake failed, " + e.getMessage());
        }
        if (fileLake == null || fileLake.getId().isEmpty()) {
            return null;
        }
        return fileLake;
    }

    @Override
    public FileLake getFileLakeNew(GetFileLakeInfo getFileLakeInfo) {
        DfsLog.i(TAG, String.format(Locale.getDefault(),
                "getFileLakeNew: nodeId(%s), localPath(%s), packageName(%s), fsType(%d)",
                StringUtils.getPriPrint(getFileLakeInfo.getNodeId()),
                StringUtils.getPriHalfPrint(getFileLakeInfo.getLocalPath()),
                getFileLakeInfo.getPkgName(),
                getFileLakeInfo.getType().ordinal()));
        FileLake fileLake = null;
        try {
            fileLake = nativeGetFileLake(getFileLakeInfo.getNodeId(), getFileLakeInfo.getLocalPath(),
                    getFileLakeInfo.getRemotePath(), getFileLakeInfo.getPkgName(), getFileLakeInfo.getType().ordinal());
        } catch (IllegalStateException e) {
            int clientVersion;
            synchronized (clientManager) {
                Pair<?, ?> client = (Pair<?, ?>) clientManager.clients.get(getFileLakeInfo.getPkgName());
                clientVersion = client == null
                        ? clientManager.state : ((ClientInfo) client.first).clientVersion;
            }
            if (clientVersion < miniVersionThrowException) {
                DfsLog.e(TAG, "get file lake error " +  e.getMessage());
            } else {
                throw e;
            }
        }
        if (fileLake == null || fileLake.getId().isEmpty()) {
            return null;
        }
        return fileLake;
    }

    @Override
    public List<String> getMountedList(String callerInfo) {
        DfsLog.i(TAG, "getMountedList: packageName(" + callerInfo + ")");
        // A null native list becomes an empty list, so callers never see null.
        ArrayList<String> volumeList = nativeGetMountedDeviceList(callerInfo);
        return (volumeList == null) ? new ArrayList<>() : volumeList;
    }

    /**
     * Gets the package name of the caller uid.
     *
     * @param uid uid of caller
     * @return pkg:caller package name
     */
    public String getPkgName(int uid) {
        // Returns whatever PackageManager.getNameForUid gives, which is null for an unknown uid.
        synchronized (this) {
            return context.getPackageManager().getNameForUid(uid);
        }
    }

    /**
     * regist udisk broadcast
     *
     * @return interger value
     */
    public int init() {
        // Runs in this order: business config, communicator with its ready callback, fault
        // reporter, DCC manager, handler thread, native init, then the removable-media receiver.
        // The ready callback releases every onTransact waiting on readyLatch.
        BusinessConfig.getInstance().init(context);
        Communicator.init(
                context,
                () -> {
                    readyLatch.countDown();
                    resetProperties();
                    DfsLog.i(TAG, "connect DistributedFileService success");
                });
        DFXReporter.start(context);
        DccManager.getInstance().init(context);

        // The return value is ignored; the call creates the app's external files directory if it
        // does not exist.
        context.getExternalFilesDir(null);
        // Start the handler thread once.
        synchronized (HANDLER.lock) {
            // The thread is created only while handler is null, so a repeated init does not start
            // a second thread. If getLooper returns null, the main looper is used instead.
            if (HANDLER.handler == null) {
                HANDLER.handlerThread = new HandlerThread(TAG);
                HANDLER.handlerThread.start();
                Looper looper = HANDLER.handlerThread.getLooper();
                HANDLER.handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
            }
        }
        int ret = nativeInit();
        // On a nonzero native result, an unbind is scheduled 3 seconds later. The receiver is
        // still registered and the native code is returned to the caller.
        if (ret != 0) {
            // Native init failed: unbind this service after a delay.
            HANDLER.postDelayedTask(
                    new SafeRunnable2(
                            "unBindRemoveService",
                            () ->
                                    Communicator.unBindRemoveService(
                                            DEFAULT_PKG_NAME, SERVICE_NAME),
                            1),
                    UNBIND_SERVICE_DELAY);
        }

        initUDiskBroadcastReceiver();
        return ret;
    }

    @Override
    public void initConfig(InitConfig initConfig) {
        nativeInitConfig(initConfig.getConfig(), initConfig.getPkgName());
    }

    /**
     * judge service life
     */
    public void judgeStopService() {
        // Stops the Android service only when native code reports that no file server is running.
        if (nativeIsAllServerStop()) {
            stopService();
        }
    }

    @Override
    public void onAllClientsDisconnected() {
        DfsLog.i(TAG, "all clients disconnected.");
        if (nativeIsAllServerStop() && nativeIsAllMountInfoDetach()) {
            DfsLog.i(TAG, "not a server of other devices, unbind service and not a mountinfo still exists.");
            Communicator.unBindRemoveService(DEFAULT_PKG_NAME, SERVICE_NAME);
        }
    }

    /**
     * if not a server, remove service.
     */
    public void onAllServerStop() {
        // Stops the service at once only when bindFlag is 0. In every case it schedules an idle
        // check 10 minutes later, through handleAllServerStop, onUnBindRemoveService and finally
        // unbindIfIdle.
        DfsLog.i(TAG, "not a server of other devices, bindFlag: " + getBindFlag());
        if (getBindFlag() == 0) {
            stopService();
        }

        HANDLER.postDelayedTask(
                new SafeRunnable2(
                        "onAllServerStop",
                        this::handleAllServerStop,
                        1),
                SERVICE_DESTROY_DELAY);
    }

    @Override
    public void onClientDied(ClientInfo clientInfo) {
        DfsLog.i(TAG, "process died: package name(" + clientInfo.pkgName + ")");
        // Lake ids are detached before the package's native config is destroyed, in the same order
        // as unregisterClient.
        detachVolumesForPackage(clientInfo.pkgName);
        nativeDestroyConfig(clientInfo.pkgName);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        try {
            // The boolean result of await is ignored: after 5 seconds the call continues. A
            // service that is still not ready is only reported and logged, and the call is not
            // rejected.
            readyLatch.await(READY_TIMEOUT, TimeUnit.MILLISECONDS);
            if (!Communicator.getServiceReadyStatus()) {
                DFXReporter.reportSingleFileOperationFault(new FileFaultInfo.Builder()
                        .setErrorCode(Communicator.getErrCodeNoServiceReady())
                        .setServiceVersion("1400000001")
                        .setSdkVersion("33")
                        .build());
                DfsLog.e(TAG, "service not ready");
            }
            int callingUid = Binder.getCallingUid();
            int callingPid = Binder.getCallingPid();
            // The permission check runs before every dispatch. A denied caller gets a
            // SecurityException.
            if (!permissionChecker.allowToAccessDistributedFileService(callingUid, callingPid)) {
                throw new SecurityException("permission denied.");
            }
            return super.onTransact(code, data, reply, flags);
        } catch (InterruptedException e) {
            // An interrupted wait becomes an IllegalStateException thrown to the binder caller.
            throw new IllegalStateException("connect DistributedFileService service timeout");
        }
    }

    /**
     * if not a server of other devices, remove service.
     */
    public void onUnBindRemoveService() {
        DfsLog.i(TAG, "all mount info detach.");
        // Posts unbindIfIdle with zero delay, so the idle check runs on the handler thread instead
        // of the calling thread.
        HANDLER.postDelayedTask(
                new SafeRunnable2(
                        "onUnBindRemoveService",
                        this::unbindIfIdle,
                        1),
                0);
    }

    @Override
    public Bundle openCacheFile(OpenFileInfo openFileInfo) {
        DfsLog.i(TAG, String.format(Locale.getDefault(),
                "openCacheFile: nodeId(%s), name(%s), packageName(%s), permission(%d)",
                StringUtils.getPriPrint(openFileInfo.getNodeId()), openFileInfo.getName(),
                openFileInfo.getPackageName(), openFileInfo.getPermission()));
        Bundle result = new Bundle();
        String keystr = HashUtil.sha256Encrypt(
                openFileInfo.getNodeId() + openFileInfo.getName() + openFileInfo.getPackageName());
        MemoryFile mf = null;
        try {
            byte[] bytes = keystr.getBytes(StandardCharsets.UTF_8);
            mf = new MemoryFile(openFileInfo.getName(), bytes.length);
            mf.writeBytes(bytes, 0, 0, bytes.length);
            FileDescriptor outFd = getFd(mf);
            if (outFd == null) {
                DfsLog.e(TAG, "fail to get fd");
                result.putInt("errorCode", ErrorCode.FAIL.getErrorCode());
                return result;
            }
            // Duplicated before the memory file is closed, so the returned descriptor stays valid
            // after mf.close.
            ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(outFd);
            mf.close();
            List<Integer> ret = nativeOpenFile(openFileInfo.getNodeId(), openFileInfo.getName(),
                    openFileInfo.getPackageName(), openFileInfo.getPermission());
            if (ret == null) {
                DfsLog.e(TAG, "open file error");
                result.putInt("errorCode", ErrorCode.FAIL.getErrorCode());
                try {
                    pfd.close();
                } catch (IOException e) {
                    DfsLog.e(TAG, "close file error, message info " + e.getMessage());
                }
                return result;
            }
            // The native error code is always put in the bundle. The cache descriptor is stored
            // only when that code is 0.
            result.putInt("errorCode", ret.get(0).intValue());
            if (ret.get(0).intValue() == 0) {
                // adoptFd makes this ParcelFileDescriptor the owner of the native fd. Closing it
                // closes the fd.
                ParcelFileDescriptor cachefd = ParcelFileDescriptor.adoptFd(ret.get(1).intValue());
                ParcelFileDescriptor oldCacheFd = cacheFdMap.put(keystr, cachefd);
                if (oldCacheFd != null) {
                    try {
                        oldCacheFd.close();
                    } catch (IOException e) {
                        DfsLog.e(TAG, "close cache file error, message info " + e.getMessage());
                    }
                }
            }
            // The memory-file descriptor is returned and tracked under its fd number whatever the
            // native code was, so clearPfd can close it.
            result.putParcelable("fd", pfd);
            int pfdKey = pfd.getFd();
            result.putInt("key", pfdKey);
            synchronized (pfdMap) {
                pfdMap.put(pfdKey, pfd);
            }
        } catch (IOException e) {
            DfsLog.e(TAG, "new memory file error, message info " + e.getMessage());
            result.putInt("errorCode", ErrorCode.FAIL.getErrorCode());
        } finally {
            if (mf != null) {
                mf.close();
            }
        }
        return result;
    }

    @Override
    public Bundle openFile(OpenFileInfo openFileInfo) {
        DfsLog.i(TAG, String.format(Locale.getDefault(),
                        "openFile: nodeId(%s), name(%s), packageName(%s), permission(%d)",
                StringUtils.getPriPrint(openFileInfo.getNodeId()), openFileInfo.getName(),
                openFileInfo.getPackageName(), openFileInfo.getPermission()));
        List<Integer> ret = nativeOpenFile(openFileInfo.getNodeId(), openFileInfo.getName(),
                openFileInfo.getPackageName(), openFileInfo.getPermission());
        Bundle result = new Bundle();
        if (ret == null) {
            result.putInt("errorCode", -1);
        } else {
            result.putInt("errorCode", ret.get(0).intValue());
            if (ret.get(0).intValue() == 0) {
                ParcelFileDescriptor pfd = ParcelFileDescriptor.adoptFd(ret.get(1).intValue());
                result.putParcelable("fd", pfd);
                int key = pfd.getFd();
                result.putInt("key", key);
                synchronized (pfdMap) {
                    pfdMap.put(key, pfd);
                }
            }
        }
        return result;
    }

    /**
     * Shows the alert dialog on the main thread and waits up to five seconds for the user's choice.
     *
     * @return whether the user chose to continue
     */
    public boolean popUpAlertDialog() {
        // The dialog is posted to the main looper while the calling thread blocks on the latch for
        // up to 5 seconds. So the caller must not be the main thread, or the dialog cannot show
        // until the wait is over. The result is false unless the positive button is pressed in
        // time.
        isPositive = false;
        Handler handler = new Handler(Looper.getMainLooper());
        latch = new CountDownLatch(1);
        handler.post(this::showAlertDialog);
        try {
            // On timeout, the dismiss is posted to the main thread, because the dialog belongs to
            // that thread.
            if (!latch.await(5, TimeUnit.SECONDS)) {
                handler.post(() -> {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                });
                DfsLog.w(TAG, "popUpAlertDialog dismiss, return false");
            }
        } catch (InterruptedException e) {
            DfsLog.e(TAG, "popUpAlertDialog InterruptedException");
        }
        return isPositive;
    }

    @Override
    public void registerClient(ClientInfo clientInfo) throws RemoteException {
        DfsLog.i(TAG, "register client: " + clientInfo);
        ClientWatcher watcher = null;
        IBinder binder = clientInfo.binder;
        if (binder != null) {
            IInterface localInterface = binder
                .queryLocalInterface("com.hihonor.ddmp.file.IClientWatcher");
            if (localInterface != null && localInterface instanceof ClientWatcher) {
                watcher = (ClientWatcher) localInterface;
            } else {
                watcher = new ClientWatcher.ClientWatcherStub.Proxy(binder);
            }
        }
        ServiceMessage serviceMsg = new ServiceMessage();
        serviceMsg.type = MessageType.SERVICE_VERSION;
        serviceMsg.simpleInt = nativeGetServiceVersion();

        watcher.onServiceMessage(serviceMsg);
        ErrorCode errorCode = ErrorCode
            .getStatus(nativeCheckBusiness(clientInfo.businessId, clientInfo.pkgName));
        watcher.onError(errorCode);
        if (errorCode == ErrorCode.SUCCESS) {
            synchronized (clientManager) {
                DfsLog.i("ClientManager", "register client" + clientInfo);
                ClientDeathRecipient deathRecipient = new ClientDeathRecipient(clientManager, clientInfo);
                // Keyed by package name, so a new registration from the same package replaces the
                // stored pair.
                clientManager.clients.put(clientInfo.pkgName, new Pair<>(clientInfo, deathRecipient));
                clientInfo.binder.linkToDeath(deathRecipient, 0);
            }
        }
    }

    @Override
    public int removeFileServer(String packageName) {
        DfsLog.i(TAG, "removeFileServer: packageName(" + packageName + ")");
        return nativeRemoveFileServer(packageName);
    }

    /**
     * when destroy or bind, reset propertys.
     */
    public void resetProperties() {
        // Publishes status "0", physicalConnectType "0" and empty device and display values under
        // the "DccDFS" name. Called from the ready callback and from destroy.
        DfsLog.i(TAG, "resetProperties");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("status", "0");
        hashMap.put("connectedDeviceList", "");
        hashMap.put("physicalConnectType", "0");
        hashMap.put("displayStatus", "");
        Communicator.setLocalDeviceProperties("DccDFS", hashMap);
    }

    @Override
    public int setAdditionalStrategy(SetPositiveStrategyInfo strategyInfo) {
        // Applies the additional strategy to the lake identified by its id.
        return nativeSetPositiveStrategy(strategyInfo.getLake().getId(),
                strategyInfo.getAdditionalStrategy());
    }

    /**
     * Sets the bind flag.
     *
     * @param value bind flag
     */
    public void setBindFlag(int value) {
        bindFlag.set(value);
    }

    @Override
    public int setVisibleWhitelist(VisibleWhitelistInfo visibleWhitelistInfo) {
        DfsLog.i(TAG, "setVisibleWhitelist: nodeId("
            + StringUtils.getPriPrint(visibleWhitelistInfo.getNodeId()) + "), ops("
            + visibleWhitelistInfo.getOp().toString() + "), pathSize("
            + visibleWhitelistInfo.getPaths().size() + ")");
        // Paths are copied into an ArrayList to match the native signature. The operation is
        // passed as its ordinal.
        return nativeSetVisibleWhitelist(visibleWhitelistInfo.getNodeId(),
                new ArrayList<>(visibleWhitelistInfo.getPaths()),
                visibleWhitelistInfo.getOp().ordinal());
    }

    /**
     * startService.
     */
    public void startService() {
        // Does nothing except log when no service intent can be resolved for the default package.
        Intent serviceIntent = FileServiceConnector.resolveServiceIntent(context,
            DEFAULT_PKG_NAME);
        if (serviceIntent == null) {
            DfsLog.w(TAG, "startService: intent is null");
            return;
        }
        context.startService(serviceIntent);
    }

    /**
     * stopService.
     */
    public void stopService() {
        Intent serviceIntent = FileServiceConnector.resolveServiceIntent(context,
            DEFAULT_PKG_NAME);
        if (serviceIntent == null) {
            DfsLog.w(TAG, "stopService: intent is null");
            return;
        }
        context.stopService(serviceIntent);
    }

    @Override
    public void unregisterClient(ClientInfo clientInfo) {
        DfsLog.i(TAG, "unregister client: " + clientInfo);
        detachVolumesForPackage(clientInfo.pkgName);
        clientManager.unregisterClient(clientInfo);
        nativeDestroyConfig(clientInfo.pkgName);
    }

    /**
     * Removes a lake id from the record of a package.
     *
     * @param lakeId     lakeId
     * @param packageName packageName
     */
    private void deleteLakeIdRecordForPackage(String lakeId, String packageName) {
        // Lake ids the package never recorded are ignored.
        synchronized (pkgToLakeIdMap) {
            Set<String> lakeIdSet = pkgToLakeIdMap.get(packageName);
            if (lakeIdSet != null) {
                lakeIdSet.remove(lakeId);
            }
        }
    }

    /**
     * Runs native detach with the BUSINESS_CRASH type only for lake ids whose attach callback
     * still existed, so a lake already detached elsewhere is not detached again. The package's
     * whole set is then dropped. Native calls are made while holding the pkgToLakeIdMap lock.
     */
    private void detachVolumesForPackage(String packageName) {
        DfsLog.i(TAG, "detach all for " + packageName);
        synchronized (pkgToLakeIdMap) {
            Set<String> lakeIdSet = pkgToLakeIdMap.get(packageName);
            if (lakeIdSet != null) {
                for (String lakeId : lakeIdSet) {
                    if (AttachCallbackManager.deleteAttachCallbackByLakeId(lakeId)) {
                        nativeDetachVolume(lakeId, packageName, DetachType.BUSINESS_CRASH.ordinal());
                    }
                }
                pkgToLakeIdMap.remove(packageName);
            }
        }
    }

    /**
     * Reaches MemoryFile.getFileDescriptor through reflection. Returns null when the memory file
     * is null or the call fails, and openCacheFile then returns FAIL.
     */
    private FileDescriptor getFd(MemoryFile memoryFile) {
        if (memoryFile == null) {
            return null;
        }
        try {
            Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            return (FileDescriptor) method.invoke(memoryFile);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            DfsLog.e(TAG, "get fd error, message is " + e.getMessage());
            return null;
        }
    }

    /**
     * Calls ParcelFileDescriptor.seekTo(0) through reflection. Returns the new offset, or -1 when
     * the descriptor is null or the call fails; readCacheFdKey ignores this value.
     */
    private long seekTo(ParcelFileDescriptor cachefd) {
        if (cachefd == null) {
            return -1;
        }
        try {
            Method method = ParcelFileDescriptor.class.getMethod("seekTo", long.class);
            return (long) method.invoke(cachefd, 0);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            DfsLog.e(TAG, "seek to error, message is " + e.getMessage());
            return -1;
        }
    }

    private void initUDiskBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry file: URIs, so without this data scheme the filter would match
        // none of them.
        filter.addDataScheme(ContentResolver.SCHEME_FILE);
        context.registerReceiver(mUsbStateChangeReceiver, filter);
    }

    /**
     * Records a lake id for a package.
     */
    private void recordLakeIdForPackage(String lakeId, String packageName) {
        synchronized (pkgToLakeIdMap) {
            // Creates the set on the first lake of a package. Being a set, it ignores a lake id
            // recorded twice.
            Set<String> lakeIdSet = pkgToLakeIdMap.computeIfAbsent(packageName, pkg -> new HashSet<>());
            if (lakeIdSet == null) {
                return;
            }
            lakeIdSet.add(lakeId);
        }
    }

    /**
     * Delayed task posted by onAllServerStop.
     */
    private void handleAllServerStop() {
        // The 10-minute task reuses onUnBindRemoveService, which posts the actual idle check.
        onUnBindRemoveService();
    }

    /**
     * Unbinds the service when no client is registered, no server runs and no mount info exists.
     */
    private void unbindIfIdle() {
        // The remote service is unbound only when three conditions hold together: no client is
        // registered, no server is running, and no mount info remains.
        boolean notClients;
        synchronized (clientManager) {
            notClients = clientManager.clients.isEmpty();
        }
        if (notClients && nativeIsAllServerStop() && nativeIsAllMountInfoDetach()) {
            DfsLog.i(TAG, "not a server , all clients disconnected and not a mountinfo still exists, unbind service.");
            Communicator.unBindRemoveService(DEFAULT_PKG_NAME, SERVICE_NAME);
        }
    }

    /**
     * popup alertDialog to user.
     */
    private void showAlertDialog() {
        // getIdentifier returns 0 when the theme does not exist on the device.
        int style = context.getResources()
            .getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
        if (style <= 0) {
            // Without the vendor theme, 0 gives the default alert dialog theme.
            DfsLog.e(TAG, "get themeId failed.");
        }

        builder = new AlertDialog.Builder(context, style);
        builder.setTitle(context.getResources().getString(R.string.dfs_title));
        builder.setMessage(context.getResources().getString(R.string.dfs_content));

        builder.setNegativeButton(
                context.getResources().getString(R.string.dfs_cancel), new NegativeButtonListener());
        builder.setPositiveButton(
                context.getResources().getString(R.string.dfs_continue), new PositiveButtonListener());

        // Consumes every key event, including back, so the dialog closes only through a button or
        // the timeout.
        builder.setOnKeyListener(
                (dialogInterface, keyCode, keyEvent) -> {
                    DfsLog.d(TAG, "popUpAlertDialog onKey, keyCode: " + keyCode + ", event: " + keyEvent.toString());
                    return true;
                });
        alertDialog = builder.create();
        // The overlay window type lets the dialog show from a context that is not an activity.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        alertDialog.show();
    }

    /**
     * popup alertDialog, listener for negative button.
     */
    public final class NegativeButtonListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // The flag is set before the countdown, so popUpAlertDialog reads the user's choice
            // once await returns.
            isPositive = false;
            latch.countDown();
            DfsLog.i(TAG, "NegativeButtonListener onClick");
        }
    }

    /**
     * popup alertDialog, listener for positive button.
     */
    public final class PositiveButtonListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Set before the countdown so the waiting thread returns true. If the 5-second wait
            // has already ended, the caller has already returned false.
            isPositive = true;
            latch.countDown();
            DfsLog.i(TAG, "PositiveButtonListener onClick");
        }
    }
}
