/*
 * Keeps a process-wide registry that maps each local path to a pair of lake id and client binder,
 * and turns attach results and device events into calls on that binder through
 * BatchVolumeCallback. Clients are added with addAttachCallback. Attach results and events then
 * find the binder by lake id and notify it, and failures and detaches also drop the entry. Every
 * read or write of the map happens while M_LOCK is held, either directly or because the
 * unsynchronized private helpers are only reached from onEvent, which holds it. Java locks are
 * reentrant, so the nested synchronized helpers don't deadlock.
 */
package com.hihonor.ddmp.file;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.hihonor.ddmp.file.entity.ErrorCode;
import com.hihonor.ddmp.file.entity.EventCode;
import com.hihonor.ddmp.file.util.DfsLog;
import com.hihonor.ddmp.file.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import ipc2.BatchVolumeCallback;

public class AttachCallbackManager {
    private static final String TAG = "AttachCallbackManager";

    private static final Object M_LOCK = new Object();

    /**
     * Keyed by local path; the pair's first is the lake id and second the binder. Lookups by lake
     * id scan every entry, so their cost grows with the map size.
     */
    private static final Map<String, Pair<String, IBinder>> ATTACH_CALLBACKS = new HashMap<>();

    public static void addAttachCallback(String localPath, Pair<String, IBinder> value) {
        synchronized (M_LOCK) {
            ATTACH_CALLBACKS.put(localPath, value);
            print();
        }
    }

    /**
     * 查询注册集合中是否已经包含该本地路径
     */
    public static Map<String, String> checkLocalPath(Map<String, String> rootPathMap) {
        Map<String, String> result = new HashMap<>();
        synchronized (M_LOCK) {
            for (Map.Entry<String, String> m : rootPathMap.entrySet()) {
                Pair<String, IBinder> pair = ATTACH_CALLBACKS.get(m.getKey());
                if (pair != null) {
                    DfsLog.i(TAG, "local path is invalid " + StringUtils.getPriHalfPrint(m.getKey()));
                    result.put(m.getKey(), m.getValue());
                }
            }
        }
        return result;
    }

    public static void clearAllAttachCallback() {
        synchronized (M_LOCK) {
            ATTACH_CALLBACKS.clear();
        }
    }

    private static void deleteAttachCallback(String localPath) {
        synchronized (M_LOCK) {
            Pair<String, IBinder> stringIBinderPair = ATTACH_CALLBACKS.get(localPath);
            if (stringIBinderPair != null) {
                ATTACH_CALLBACKS.remove(localPath);
                print();
            }
        }
    }

    // 通过lakeId删除AttachmentCallback
    public static boolean deleteAttachCallbackByLakeId(String lakeId) {
        DfsLog.i(TAG, "deleteAttachCallbackByLakeId lakeId " + lakeId);
        synchronized (M_LOCK) {
            // Removing inside the loop works only because the method returns straight after it;
            // continuing the iteration would throw ConcurrentModificationException. Only the first
            // entry with this lake id is removed.
            for (Map.Entry<String, Pair<String, IBinder>> m : ATTACH_CALLBACKS.entrySet()) {
                if (m.getValue().first.equals(lakeId)) {
                    String localPath = m.getKey();
                    ATTACH_CALLBACKS.remove(localPath);
                    AttachCallbackManager.print();
                    return true;
                }
            }
        }
        DfsLog.i(TAG, "deleteAttachCallbackByLakeId lakeId " + lakeId + " ignored");
        return false;
    }

    private static IBinder getAttachBinderByLakeId(String lakeId) {
        synchronized (M_LOCK) {
            // HashMap order is unspecified, so when several paths share a lake id, which binder
            // comes back is not fixed.
            for (Map.Entry<String, Pair<String, IBinder>> m : ATTACH_CALLBACKS.entrySet()) {
                Pair<String, IBinder> value = m.getValue();
                if (value != null && TextUtils.equals(value.first, lakeId)) {
                    AttachCallbackManager.print();
                    return value.second;
                }
            }
            return null;
        }
    }

    private static IBinder getAttachBinderByLocalPath(String localPath) {
        synchronized (M_LOCK) {
            DfsLog.i(TAG, "getAttachBinderByLocalPath localPath " + StringUtils.getPriHalfPrint(localPath));
            Pair<String, IBinder> value = ATTACH_CALLBACKS.get(localPath);
            AttachCallbackManager.print();
            if (value == null) {
                return null;
            } else {
                return value.second;
            }
        }
    }

    /**
     * Builds a map from lake id to ErrorCode out of the raw codes, then sends it whole, with
     * localPath, to the binder of the first lake id that still had one. Each lake id's binder is
     * looked up before its entry is deleted; reversing those two steps would lose it. Entries are
     * deleted even when no binder is found, and in that case nothing is sent.
     */
    public static void onAttachFailed(Map<String, Integer> error, String localPath) {
        synchronized (M_LOCK) {
            DfsLog.i(TAG, " error.size() " + error.size());
            IBinder binder = null;
            final HashMap<String, ErrorCode> failedMap = new HashMap<>();
            for (Map.Entry<String, Integer> entry : error.entrySet()) {
                String lakeId = entry.getKey();
                failedMap.put(lakeId, ErrorCode.getStatus(entry.getValue()));
                if (binder == null) {
                    binder = getAttachBinderByLakeId(lakeId);
                }
                deleteAttachCallbackByLakeId(lakeId);
            }
            if (binder != null) {
                try {
                    BatchVolumeCallback.Stub.asInterface(binder).onVolumeBatch(localPath, failedMap);
                } catch (RemoteException ex) {
                    DfsLog.e(TAG, "onAttachFailed remote exception, e: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Sends the whole lakeMap to the binder of the first lake, in map order, that has one.
     * Registrations stay in place, and nothing is sent for an empty map or when no lake is
     * registered.
     */
    public static void onAttachSuccess(Map<String, FileLake> lakeMap) {
        synchronized (M_LOCK) {
            DfsLog.i(TAG, " lakeMap.size() " + lakeMap.size());
            IBinder binder = null;
            for (Map.Entry<String, FileLake> m : lakeMap.entrySet()) {
                FileLake fileLake = m.getValue();
                String lakeId = fileLake.getId();
                binder = getAttachBinderByLakeId(lakeId);
                if (binder != null) {
                    break;
                }
            }
            if (binder != null) {
                try {
                    BatchVolumeCallback.Stub.asInterface(binder).onLakesChanged(lakeMap);
                } catch (RemoteException ex) {
                    DfsLog.e(TAG, "onAttachSuccess remote exception, e: " + ex.getMessage());
                }
            }
        }
    }

    public static void onEvent(String nodeId, EventCode eventCode, boolean isTopProcess) {
        synchronized (M_LOCK) {
            // For the two per-lake events, nodeId is used as a lake id. For the removable device
            // events it is passed unchanged to every registered binder. Other event codes are
            // ignored.
            switch (eventCode) {
                case DETACH_EVENT:
                case RECONNECT_EVENT:
                    onEventNotifyCurrentLakeId(nodeId, eventCode, isTopProcess);
                    break;
                case REMOVABLE_DEVICE_ARRIVED:
                case REMOVABLE_DEVICE_REMOVED:
                    onEventNotifyAll(nodeId, eventCode, isTopProcess);
                    break;
                default:
                    break;
            }
        }
    }

    // 移动设备插入或移除，需要通知所有的注册该服务的客户端
    private static void onEventNotifyAll(String otherAlias, EventCode eventCode, boolean isTopProcess) {
        DfsLog.i(TAG, "eventCode:" + eventCode + ", nodeId:" + StringUtils.getPriPrint(otherAlias) + ", errorCode:"
            + eventCode.GetErrorCode());
        // With isTopProcess false the loop sends nothing. Entries without a binder are skipped,
        // and a failing binder is logged without stopping the others.
        for (Pair<String, IBinder> value : ATTACH_CALLBACKS.values()) {
            if (value == null || value.second == null) {
                continue;
            }
            if (isTopProcess) {
                try {
                    BatchVolumeCallback.Stub.asInterface(value.second).onEvent(eventCode, otherAlias);
                } catch (RemoteException ex) {
                    DfsLog.e(TAG, "onEvent remote exception, e: " + ex.getMessage());
                }
            }
        }
    }

    private static void onEventNotifyCurrentLakeId(String lakeId, EventCode eventCode, boolean isTopProcess) {
        DfsLog.i(TAG, "eventCode:" + eventCode + ", lakeId:" + lakeId + ", errorCode:" + eventCode.GetErrorCode());
        IBinder binder = getAttachBinderByLakeId(lakeId);
        if (binder != null) {
            try {
                if (isTopProcess) {
                    BatchVolumeCallback.Stub.asInterface(binder).onEvent(eventCode, lakeId);
                }
            } catch (RemoteException ex) {
                DfsLog.e(TAG, "onEvent remote exception, e: " + ex.getMessage());
            } finally {
                if (eventCode == EventCode.DETACH_EVENT) {
                    deleteAttachCallbackByLakeId(lakeId);
                }
            }
        }
    }

    private static void print() {
        DfsLog.i(TAG, "ATTACH_CALLBACKS.size " + ATTACH_CALLBACKS.size());
        ATTACH_CALLBACKS.entrySet().forEach(entry -> {
            DfsLog.i(TAG, "localPath " + StringUtils.getPriHalfPrint(entry.getKey()));
            DfsLog.i(TAG, "lakeId " + entry.getValue().first);
        });
    }

    /**
     * start and stop only log. The registry is emptied only by clearAllAttachCallback or by the
     * removals above.
     */
    public static void start() {
        DfsLog.i(TAG, "start");
    }

    public static void stop() {
        DfsLog.i(TAG, "stop");
    }
}
