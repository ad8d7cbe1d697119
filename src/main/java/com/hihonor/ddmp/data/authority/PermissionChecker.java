/*
 * Decides whether a calling process may use the data sync service and remembers the decision per
 * UID in a concurrent map. Later calls for a UID that already has a decision skip the package
 * manager and permission checks.
 */
package com.hihonor.ddmp.data.authority;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import datasync.DataSyncLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionChecker {

    private static final String TAG = "PermissionChecker";
    /**
     * Cached decision per caller UID. Both allow and deny are kept for the life of this object.
     * Callers refused because the package manager or their package list was missing are not cached
     * and are checked again next time.
     */
    private final Map<Integer, Boolean> uidHistory = new ConcurrentHashMap<>();
    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public boolean allowToAccessDataSyncService(int callingUid, int callingPid) {
        Boolean aBoolean = uidHistory.get(callingUid);
        if (aBoolean != null) {
            return uidHistory.get(callingUid) == Boolean.TRUE;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            DataSyncLog.logError(TAG, "onTransact, packageManager is null.");
            return false;
        }
        // A UID with no packages, either a null or an empty array, is refused without caching.
        String[] packagesForUid = packageManager.getPackagesForUid(callingUid);
        if (packagesForUid != null && packagesForUid.length > 0) {
            // The caller is trusted if it runs in this process or holds the signature-or-system permission
            boolean isSystemUid;
            if (context == null) {
                DataSyncLog.logError("AuthorityUtils", "checkPermission, context is null.");
                isSystemUid = false;
            } else {
                // A caller in this same process passes whatever its UID. Any other caller is
                // checked for the permission against its own pid and uid pair.
                isSystemUid = callingPid == Process.myPid()
                        || context.checkPermission("hihonor.android.permission.HW_SIGNATURE_OR_SYSTEM",
                                callingPid, callingUid) == PackageManager.PERMISSION_GRANTED;
            }
            if (isSystemUid) {
                uidHistory.put(callingUid, Boolean.TRUE);
                return true;
            }
            uidHistory.put(callingUid, Boolean.FALSE);
            DataSyncLog.logError(TAG, "no permission.");
            return false;
        }
        DataSyncLog.logError(TAG, "onTransact, package name is null.");
        return false;
    }
}
