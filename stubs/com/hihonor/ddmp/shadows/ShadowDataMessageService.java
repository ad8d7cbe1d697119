package com.hihonor.ddmp.shadows;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.ddmp.common.Business;
import com.hihonor.ddmp.common.BusinessConfig;
import com.hihonor.ddmp.communication.Communicator;
import com.hihonor.ddmp.data.ErrorCode;
import com.hihonor.ddmp.data.communication.DataMessageService;
import com.hihonor.ddmp.data.entity.RecentFileMeta;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stand-in for the device's native library "data_message_service" (a Robolectric shadow of
 * DataMessageService's native methods). It plays this device's native layer and the peer devices:
 * a message "sent" to a peer is answered by calling the Java callback that the native layer of
 * the receiving side would call (handleReceived...), with what the peer computes from the message.
 * Both sides run in this one process, so the peer side uses the same DataMessageService.
 * A peer is online once addPeer has named it; its files are the folder peerFolder(context, id)
 * (its recent files are the files there, newest first). Requests a peer serves (sync, auto-sync)
 * run on the main looper, after the sender has returned, as a message that arrived later would;
 * a peer's answers to queries arrive at once, on the caller's thread.
 */
@Implements(DataMessageService.class)
public class ShadowDataMessageService {
    /**
     * This device's id, as the peers see it.
     */
    public static final String LOCAL_DEVICE_ID = "phone0001";

    /**
     * Version of the data sync protocol this native layer speaks.
     */
    public static final int SERVICE_VERSION = 1;

    /**
     * Online peers: device id to the Windows user id that peer reports.
     */
    private static final Map<String, String> PEERS = new ConcurrentHashMap<>();

    @RealObject
    private DataMessageService real;

    /**
     * Brings a peer device online.
     */
    public static void addPeer(String deviceId, String windowsUserId) {
        PEERS.put(deviceId, windowsUserId);
    }

    /**
     * Takes a peer offline; messages to it are lost from then on.
     */
    public static void removePeer(String deviceId) {
        PEERS.remove(deviceId);
    }

    @Resetter
    public static void reset() {
        PEERS.clear();
    }

    /**
     * The folder that holds a peer's files.
     */
    public static File peerFolder(Context context, String deviceId) {
        return new File(context.getFilesDir(), "peers/" + deviceId);
    }

    @Implementation
    protected int nativeStart() {
        return 0;
    }

    @Implementation
    protected int nativeStop() {
        return 0;
    }

    @Implementation
    protected int nativeGetServiceVersion() {
        return SERVICE_VERSION;
    }

    /**
     * The native layer asks the device manager, through the Communicator, for a node's udid.
     */
    @Implementation
    protected String nativeGetUdidByNodeId(String nodeId) {
        return Communicator.GetUdidByNodeId(nodeId);
    }

    /**
     * Codes of the communication layer are given back as they are.
     */
    @Implementation
    protected int nativeConvertCommunicatorErrorCode(int errorCode) {
        return errorCode;
    }

    /**
     * The requesting app must be a configured business whose permissions it holds.
     */
    @Implementation
    protected int nativeCheckBusiness(String requestAppId, String targetAppId) {
        List<Business> businesses = BusinessConfig.getInstance().getBusinesses();
        if (businesses == null) {
            return ErrorCode.BUS_ERRCODE_NO_CONFIG_BUSINESS.code;
        }
        return checkBusiness(businesses, business -> business.packageName.equals(requestAppId), requestAppId);
    }

    /**
     * The first of businesses that matches must hold its permissions for pkgName: 0, or the code
     * of the missing permission; the code of the missing business when none matches.
     */
    static int checkBusiness(List<Business> businesses, Predicate<Business> matches, String pkgName) {
        for (Business business : businesses) {
            if (matches.test(business)) {
                for (String permission : business.permissions) {
                    if (!BusinessConfig.getInstance().checkPermission(permission, pkgName)) {
                        return ErrorCode.BUS_ERRCODE_NO_CONFIG_PERMISSION.code;
                    }
                }
                return 0;
            }
        }
        return ErrorCode.BUS_ERRCODE_NO_CONFIG_BUSINESS.code;
    }

    @Implementation
    protected int nativeConstructDataSyncRequestMessage(String connectId, String deviceId, String requestAppId,
        String targetAppId, String dbName, long sequenceId, boolean encrypted, String publicKey, int syncType) {
        return toPeer(deviceId, () -> callback("handleReceivedDataSyncRequestData",
            new Class<?>[] {String.class, String.class, String.class, String.class, String.class, long.class,
                boolean.class, String.class},
            deviceId, LOCAL_DEVICE_ID, requestAppId, targetAppId, dbName, sequenceId, encrypted, publicKey));
    }

    /**
     * Sends files of the peer side to the device that asked for them. Both sides share one files
     * dir here, so the file is already where the receiver looks; the sender is the node id that
     * the backup's name carries (backup@sender@receiver@...).
     */
    @Implementation
    protected int nativeSendFile(String deviceId, String[] paths, String[] fileNames) {
        if (!LOCAL_DEVICE_ID.equals(deviceId) || fileNames.length == 0) {
            return ErrorCode.LINK_TO_COM_ERRCODE_DEVICE_OFFLINE.code;
        }
        String sender = fileNames[0].split("@")[1];
        if (!PEERS.containsKey(sender)) {
            return ErrorCode.LINK_TO_COM_ERRCODE_DEVICE_OFFLINE.code;
        }
        callback("handleReceivedFile", new Class<?>[] {String.class, List.class}, sender,
            new ArrayList<>(Arrays.asList(fileNames)));
        return 0;
    }

    @Implementation
    protected int nativeConstructAutoSyncRequestMessage(String connectId, String deviceId, String targetAppId,
        String dbName, int registType) {
        return toPeer(deviceId, () -> callback("handleReceivedAutoSyncRequestData",
            new Class<?>[] {String.class, String.class, String.class, String.class, int.class},
            deviceId, LOCAL_DEVICE_ID, targetAppId, dbName, registType));
    }

    /**
     * A peer's provider changed: the peer (connectId) tells the device that registered for it.
     */
    @Implementation
    protected int nativeConstructAutoSyncNotifyMessage(String connectId, String deviceId, String targetAppId,
        String dbName) {
        if (!LOCAL_DEVICE_ID.equals(deviceId) || !PEERS.containsKey(connectId)) {
            return ErrorCode.LINK_TO_COM_ERRCODE_DEVICE_OFFLINE.code;
        }
        callback("handleReceivedAutoSyncNotifyData", new Class<?>[] {String.class, String.class, String.class},
            connectId, targetAppId, dbName);
        return 0;
    }

    /**
     * The peer answers with the files in its folder, newest first; requestId comes back with them.
     */
    @Implementation
    protected int nativeConstructRecentFileRequestMessage(String deviceId, String requestId) {
        if (!PEERS.containsKey(deviceId)) {
            return ErrorCode.LINK_TO_COM_ERRCODE_DEVICE_OFFLINE.code;
        }
        Context context = ReflectionHelpers.getField(real, "context");
        File folder = peerFolder(context, deviceId);
        List<File> files = new ArrayList<>();
        collect(folder, files);
        files.sort(Comparator.comparingLong(File::lastModified));
        Collections.reverse(files);
        ArrayList<RecentFileMeta> table = new ArrayList<>();
        for (File file : files) {
            RecentFileMeta meta = new RecentFileMeta();
            meta.lastWriteTime = file.lastModified();
            meta.fileSize = file.length();
            meta.filePath = file.getPath().substring(folder.getPath().length());
            table.add(meta);
        }
        callback("handleReceivedRecentFileResponseData", new Class<?>[] {String.class, String.class, ArrayList.class},
            deviceId, requestId, table);
        return 0;
    }

    @Implementation
    protected int nativeGetWindowsUserId(String deviceId, String requestAppId) {
        String userId = PEERS.get(deviceId);
        if (userId == null) {
            return ErrorCode.LINK_TO_COM_ERRCODE_DEVICE_OFFLINE.code;
        }
        callback("handleReceivedWindowsUserIdResponseData", new Class<?>[] {String.class, String.class, String.class},
            deviceId, requestAppId, userId);
        return 0;
    }

    private static void collect(File folder, List<File> out) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }

    /**
     * Queues the message for the peer; it is served when the main looper runs it, if the peer is
     * still online then.
     */
    private int toPeer(String deviceId, Runnable serve) {
        if (!PEERS.containsKey(deviceId)) {
            return ErrorCode.LINK_TO_COM_ERRCODE_DEVICE_OFFLINE.code;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (PEERS.containsKey(deviceId)) {
                serve.run();
            }
        });
        return 0;
    }

    /**
     * Calls one of the Java callbacks that the native layer calls (they are private).
     */
    private Object callback(String name, Class<?>[] types, Object... args) {
        try {
            Method method = DataMessageService.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(real, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
