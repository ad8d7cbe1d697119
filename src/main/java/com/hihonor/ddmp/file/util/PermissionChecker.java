/*
 * Decides whether a calling uid and pid may use the distributed file service, and remembers the
 * verdict per uid. A call from this same process, or one for which checkPermission grants the
 * named system-signature permission, is allowed. Once a uid gets past the package checks, its
 * verdict is cached and returned on later calls without asking PackageManager again.
 */
package com.hihonor.ddmp.file.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionChecker {

    private static final String TAG = "PermissionChecker";

    private final Context context;
    /**
     * The key is the uid alone, so a verdict reached for one pid is reused for every pid of that
     * uid, and entries are never removed.
     */
    private final Map<Integer, Boolean> uidHistory = new ConcurrentHashMap<>();

    public PermissionChecker(Context ctx) {
        context = ctx;
    }

    public boolean allowToAccessDistributedFileService(int uid, int pid) {
        // A cached entry short-circuits everything below, including the package-manager lookup.
        if (uidHistory.get(uid) != null) {
            return uidHistory.get(uid) == Boolean.TRUE;
        }
        boolean granted = false;
        final PackageManager packageManager = context.getPackageManager();
        // These early failures return false without caching, so the next call for the same uid
        // runs the checks again.
        if (packageManager == null) {
            DfsLog.e(TAG, "onTransact, packageManager is null.");
            return false;
        }
        final String[] packageNames = packageManager.getPackagesForUid(uid);
        if (packageNames == null || packageNames.length == 0) {
            DfsLog.e(TAG, "onTransact, package name is null.");
            return false;
        }
        if (context == null) {
            DfsLog.e("AuthorityUtils", "checkPermission, context is null.");
        } else {
            // checkPermission returns 0 (PERMISSION_GRANTED) on success, and a pid equal to
            // Process.myPid() is granted without that check.
            granted = pid == Process.myPid()
                || context.checkPermission("hihonor.android.permission.HW_SIGNATURE_OR_SYSTEM", pid, uid) == 0;
        }
        if (granted) {
            uidHistory.put(uid, true);
            return true;
        } else {
            uidHistory.put(uid, false);
            DfsLog.e(TAG, "no permission.");
            return false;
        }
    }
}
