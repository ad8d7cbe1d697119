/*
 * Stand-in for the device's native library "FileSync" (libFileSync.so), which
 * DistributedFileServiceImpl loads and whose native methods it declares. It plays the native
 * distributed file system and the peer devices. Under this app's files dir, peers/<nodeId>/volumes/
 * holds a peer's volumes (one folder each) and peers/<nodeId>/fileserver/<package>/ the files its
 * file server shares with that package; this device's own file server keeps the files shared
 * through createFile in fileserver/<package>/. Attach gives each local path a lake id computed
 * from the peer, the path and the package, and then reports the outcome through
 * AttachCallbackManager's upcalls from the main thread, as the native layer does from its own.
 * Open hands out descriptors of the peer's real files, shared by its file server or on an attached
 * volume. The business check answers from the
 * BusinessConfig; configs, strategies, whitelists and file servers are kept as they are set.
 * The service is a Binder, so its shadow is a ShadowBinder.
 */
package com.hihonor.ddmp.shadows;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.ddmp.common.BusinessConfig;
import com.hihonor.ddmp.file.AttachCallbackManager;
import com.hihonor.ddmp.file.DistributedFileServiceImpl;
import com.hihonor.ddmp.file.FileLake;
import com.hihonor.ddmp.file.entity.ErrorCode;
import com.hihonor.ddmp.file.entity.EventCode;
import com.hihonor.ddmp.file.entity.FSType;
import com.hihonor.ddmp.file.entity.LakeType;
import com.hihonor.ddmp.file.entity.Strategy;
import com.hihonor.ddmp.file.util.HashUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@Implements(DistributedFileServiceImpl.class)
public class ShadowFileSync extends ShadowBinder {
    /** The service version this native layer reports. */
    public static final int SERVICE_VERSION = 6;

    private static final Map<String, Lake> LAKES = new HashMap<>();
    private static final Map<String, String> CONFIGS = new HashMap<>();
    private static final Map<String, String> STRATEGIES = new HashMap<>();
    private static final Map<String, Set<String>> WHITELISTS = new HashMap<>();
    private static final Set<String> FILE_SERVERS = new HashSet<>();
    private static final Map<String, Boolean> REMOVABLE_DEVICES = new HashMap<>();
    /** Files whose descriptors were handed to the Java side, which owns and closes them. */
    private static final List<RandomAccessFile> HANDED_OUT = new ArrayList<>();

    @Resetter
    public static synchronized void reset() {
        LAKES.clear();
        CONFIGS.clear();
        STRATEGIES.clear();
        WHITELISTS.clear();
        FILE_SERVERS.clear();
        REMOVABLE_DEVICES.clear();
    }

    /** The folder that holds the volumes of peer nodeId. */
    public static File peerVolumes(String nodeId) {
        return new File(ShadowDataMessageService.peerFolder(ActivityThread.currentApplication(), nodeId), "volumes");
    }

    /** The folder of the files that peer nodeId's file server shares with package pkgName. */
    public static File peerFileServer(String nodeId, String pkgName) {
        return new File(ShadowDataMessageService.peerFolder(ActivityThread.currentApplication(), nodeId),
                "fileserver/" + pkgName);
    }

    /** The folder of the files that this device's file server shares for package pkgName. */
    public static File localFileServer(String pkgName) {
        return new File(ActivityThread.currentApplication().getFilesDir(), "fileserver/" + pkgName);
    }

    /** Config sent by package pkgName, or null. */
    public static synchronized String configOf(String pkgName) {
        return CONFIGS.get(pkgName);
    }

    /** Additional strategy set on a lake, or null. */
    public static synchronized String strategyOf(String lakeId) {
        return STRATEGIES.get(lakeId);
    }

    /** Visible whitelist of a peer. */
    public static synchronized Set<String> whitelistOf(String nodeId) {
        return new TreeSet<>(WHITELISTS.getOrDefault(nodeId, new HashSet<>()));
    }

    /** Removable devices seen, path to whether it is mounted. */
    public static synchronized Map<String, Boolean> removableDevices() {
        return new HashMap<>(REMOVABLE_DEVICES);
    }

    @Implementation
    protected int nativeInit() {
        return 0;
    }

    @Implementation
    protected int nativeDestroy() {
        synchronized (ShadowFileSync.class) {
            LAKES.clear();
        }
        return 0;
    }

    @Implementation
    protected int nativeGetServiceVersion() {
        return SERVICE_VERSION;
    }

    @Implementation
    protected int nativeCheckBusiness(String callerName, String pkgName) {
        return ShadowDataMessageService.checkBusiness(BusinessConfig.getInstance().getBusinesses(),
                business -> business.businessId.equals(callerName) && "file".equals(business.businessType), pkgName);
    }

    @Implementation
    protected void nativeInitConfig(String configName, String pkgName) {
        synchronized (ShadowFileSync.class) {
            CONFIGS.put(pkgName, configName);
        }
    }

    @Implementation
    protected void nativeDestroyConfig(String pkgName) {
        synchronized (ShadowFileSync.class) {
            CONFIGS.remove(pkgName);
        }
    }

    @Implementation
    protected boolean nativeIsAllServerStop() {
        synchronized (ShadowFileSync.class) {
            return FILE_SERVERS.isEmpty();
        }
    }

    @Implementation
    protected boolean nativeIsAllMountInfoDetach() {
        synchronized (ShadowFileSync.class) {
            return LAKES.isEmpty();
        }
    }

    @Implementation
    protected ArrayList<String> nativeGetAttachablePaths(String peer, String pkgName, String additionalStrategy) {
        File[] volumes = checkPeer(peer).listFiles(File::isDirectory);
        ArrayList<String> paths = new ArrayList<>();
        for (File volume : volumes == null ? new File[0] : volumes) {
            paths.add("/" + volume.getName());
        }
        paths.sort(null);
        return paths;
    }

    @Implementation
    protected Map<String, String> nativeAttachVolume(String businessId, String peer, int fsType,
            Map<String, String> params, String pkgName, int strategy, String additionalStrategy) {
        Map<String, String> result = new HashMap<>();
        Map<String, FileLake> attached = new HashMap<>();
        Map<String, Map<String, Integer>> failed = new HashMap<>();
        boolean allThere = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            allThere &= remoteFolder(peer, fsType, pkgName, entry.getValue()).isDirectory();
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String localPath = entry.getKey();
            String remotePath = entry.getValue();
            String lakeId = HashUtil.sha256Encrypt(peer + localPath + pkgName);
            result.put(localPath, lakeId);
            boolean there = remoteFolder(peer, fsType, pkgName, remotePath).isDirectory();
            if (there && (allThere || Strategy.get(strategy) != Strategy.ATOM)) {
                Lake lake = new Lake(lakeId, peer, localPath, remotePath, pkgName, FSType.get(fsType));
                synchronized (ShadowFileSync.class) {
                    LAKES.put(lakeId, lake);
                }
                attached.put(localPath, lake.toFileLake());
            } else {
                ErrorCode code = there ? ErrorCode.NOT_MOUNTED : ErrorCode.REMOTE_PATH_NOT_EXIST;
                failed.put(localPath, Map.of(lakeId, code.getErrorCode()));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!attached.isEmpty()) {
                AttachCallbackManager.onAttachSuccess(attached);
            }
            failed.forEach((localPath, error) -> AttachCallbackManager.onAttachFailed(error, localPath));
        });
        return result;
    }

    @Implementation
    protected int nativeDetachVolume(String volumeId, String callerId, int type) {
        synchronized (ShadowFileSync.class) {
            Lake lake = LAKES.get(volumeId);
            if (lake == null || !lake.pkgName.equals(callerId)) {
                return ErrorCode.UMOUNT_INFO_NOT_EXIST.getErrorCode();
            }
            LAKES.remove(volumeId);
            STRATEGIES.remove(volumeId);
            return 0;
        }
    }

    @Implementation
    protected ArrayList<String> nativeGetMountedDeviceList(String callerId) {
        Set<String> peers = new LinkedHashSet<>();
        synchronized (ShadowFileSync.class) {
            for (Lake lake : LAKES.values()) {
                if (lake.pkgName.equals(callerId)) {
                    peers.add(lake.peer);
                }
            }
        }
        return new ArrayList<>(peers);
    }

    @Implementation
    protected FileLake nativeGetFileLake(String peer, String localPath, String remotePath, String pkgName, int type) {
        checkPeer(peer);
        synchronized (ShadowFileSync.class) {
            for (Lake lake : LAKES.values()) {
                if (lake.peer.equals(peer) && lake.localPath.equals(localPath)
                        && (pkgName.isEmpty() || lake.pkgName.equals(pkgName))) {
                    return lake.toFileLake();
                }
            }
        }
        return null;
    }

    @Implementation
    protected String nativeGetAlias(String callerId) {
        synchronized (ShadowFileSync.class) {
            Lake lake = LAKES.get(callerId);
            return lake == null ? null : lake.name();
        }
    }

    @Implementation
    protected int nativeCheckFileLakeAvailable(String callerId, String fileLakeId, String peer,
            String localPath, String remotePath, int fsType) {
        synchronized (ShadowFileSync.class) {
            Lake lake = LAKES.get(fileLakeId);
            if (lake == null || !lake.pkgName.equals(callerId)) {
                return ErrorCode.NOT_MOUNTED.getErrorCode();
            }
        }
        return remoteFolder(peer, fsType, callerId, remotePath).isDirectory() ? 0 : ErrorCode.REMOTE_PATH_NOT_EXIST.getErrorCode();
    }

    @Implementation
    protected int nativeSetPositiveStrategy(String id, String addStrategy) {
        synchronized (ShadowFileSync.class) {
            if (!LAKES.containsKey(id)) {
                return ErrorCode.NOT_MOUNTED.getErrorCode();
            }
            STRATEGIES.put(id, addStrategy);
            return 0;
        }
    }

    @Implementation
    protected int nativeSetVisibleWhitelist(String nodeId, ArrayList<String> path, int flag) {
        synchronized (ShadowFileSync.class) {
            Set<String> paths = WHITELISTS.computeIfAbsent(nodeId, key -> new HashSet<>());
            if (flag == 0) {
                paths.addAll(path);
            } else {
                paths.removeAll(path);
            }
            return 0;
        }
    }

    @Implementation
    protected int nativeCreateFileServer(String pkgName) {
        synchronized (ShadowFileSync.class) {
            return FILE_SERVERS.add(pkgName) ? 0 : ErrorCode.RMFS_FILE_SERVER_EXIST.getErrorCode();
        }
    }

    @Implementation
    protected int nativeRemoveFileServer(String pkgName) {
        synchronized (ShadowFileSync.class) {
            return FILE_SERVERS.remove(pkgName) ? 0 : ErrorCode.RMFS_FILE_SERVER_NOT_EXIST.getErrorCode();
        }
    }

    /** Shares the file behind fd on this device's file server of pkgName, under name. */
    @Implementation
    protected int nativeCreateFile(int fd, String name, String pkgName, int ttl) {
        synchronized (ShadowFileSync.class) {
            if (!FILE_SERVERS.contains(pkgName)) {
                return ErrorCode.RMFS_FILE_SERVER_NOT_EXIST.getErrorCode();
            }
        }
        File target = new File(localFileServer(pkgName), name);
        if (target.exists()) {
            return ErrorCode.RMFS_FILE_EXIST.getErrorCode();
        }
        target.getParentFile().mkdirs();
        FileDescriptor descriptor = new FileDescriptor();
        ReflectionHelpers.setField(descriptor, "fd", fd);
        try (FileInputStream in = new FileInputStream(descriptor); FileOutputStream out = new FileOutputStream(target)) {
            in.transferTo(out);
            return 0;
        } catch (IOException e) {
            return ErrorCode.RMFS_BAD_FD.getErrorCode();
        }
    }

    /**
     * Opens a file of peer nodeId that package callerId sees: one its file server shares, else one
     * on a volume the package has attached. [0, fd], or [error code] when it can't be opened.
     */
    @Implementation
    protected ArrayList<Integer> nativeOpenFile(String nodeId, String path, String callerId, int perm) {
        File file = new File(peerFileServer(nodeId, callerId), path);
        synchronized (ShadowFileSync.class) {
            for (Lake lake : LAKES.values()) {
                File onVolume = new File(remoteFolder(nodeId, lake.fsType.ordinal(), callerId, lake.remotePath), path);
                if (!file.isFile() && lake.peer.equals(nodeId) && lake.pkgName.equals(callerId) && onVolume.isFile()) {
                    file = onVolume;
                }
            }
        }
        boolean write = (perm & 2) != 0;
        if (!file.isFile() && !write) {
            return new ArrayList<>(Arrays.asList(ErrorCode.RMFS_FILE_NOT_EXIST.getErrorCode()));
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, write ? "rw" : "r");
            synchronized (ShadowFileSync.class) {
                HANDED_OUT.add(raf);
            }
            int fd = ReflectionHelpers.getField(raf.getFD(), "fd");
            return new ArrayList<>(Arrays.asList(0, fd));
        } catch (IOException e) {
            return new ArrayList<>(Arrays.asList(ErrorCode.RMFS_OPEN_FILE_FAILED.getErrorCode()));
        }
    }

    @Implementation
    protected void nativeRemovableDeviceChange(boolean isMounted, String path) {
        synchronized (ShadowFileSync.class) {
            REMOVABLE_DEVICES.put(path, isMounted);
        }
        AttachCallbackManager.onEvent(path,
                isMounted ? EventCode.REMOVABLE_DEVICE_ARRIVED : EventCode.REMOVABLE_DEVICE_REMOVED, true);
    }

    private static File checkPeer(String peer) {
        if (!peerVolumes(peer).isDirectory()) {
            throw new IllegalStateException(String.valueOf(ErrorCode.INVALID_NODEID.getErrorCode()));
        }
        return peerVolumes(peer);
    }

    /** The folder behind a remote path: a volume, or for RMFS the file server's folder itself. */
    private static File remoteFolder(String peer, int fsType, String pkgName, String remotePath) {
        return FSType.get(fsType) == FSType.RMFS ? peerFileServer(peer, pkgName) : new File(peerVolumes(peer), remotePath);
    }

    private static final class Lake {
        final String id;
        final String peer;
        final String localPath;
        final String remotePath;
        final String pkgName;
        final FSType fsType;

        Lake(String id, String peer, String localPath, String remotePath, String pkgName, FSType fsType) {
            this.id = id;
            this.peer = peer;
            this.localPath = localPath;
            this.remotePath = remotePath;
            this.pkgName = pkgName;
            this.fsType = fsType;
        }

        String name() {
            return new File(remotePath).getName();
        }

        FileLake toFileLake() {
            return new FileLake(id, peer, localPath, name(), remotePath, LakeType.DISK, null, fsType);
        }
    }
}
