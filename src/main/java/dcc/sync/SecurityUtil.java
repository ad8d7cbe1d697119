/*
 * Decides whether the content provider behind ControlCenterClient.PROVIDER_URI may be used. Its
 * authority must resolve to the package in PKG_CONTROL_CENTER, and that package must be an enabled
 * system app. checkProviderValid resolves the provider and then calls isSystemAppAvailable. A
 * positive result is stored in the static sIsDccProviderValid, so later calls return without any
 * lookup.
 */
package dcc.sync;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.text.TextUtils;

import nortenex.client.ControlCenterClient;
import dcc.log.DccLog;

public final class SecurityUtil {
    private static final String TAG = "SecurityUtils";
    /**
     * Set to true only by checkProviderValid after both checks pass and never cleared in this
     * class, so within the process it works as a one-way latch.
     */
    public static boolean sIsDccProviderValid;
    private static final String PKG_CONTROL_CENTER = "com.hihonor.controlcenter";

    /**
     * True only if the authority of ControlCenterClient.PROVIDER_URI resolves to
     * com.hihonor.controlcenter and that package is an enabled system app; a false result is not
     * cached, so the next call checks again.
     */
    public static boolean checkProviderValid(Context context) {
        if (sIsDccProviderValid) {
            return true;
        }
        Uri uri = ControlCenterClient.PROVIDER_URI;
        String authority = uri.getAuthority();
        boolean result = false;
        if (authority != null) {
            try {
                // Any exception from resolving the provider or from the system-app check is logged
                // and leaves the result false.
                ProviderInfo providerInfo = context.getPackageManager().resolveContentProvider(authority, 0);
                // A provider with this authority that belongs to any other package fails.
                if (providerInfo != null && PKG_CONTROL_CENTER.equals(providerInfo.packageName)) {
                    if (isSystemAppAvailable(context)) {
                        sIsDccProviderValid = true;
                        result = true;
                    } else {
                        DccLog.logError(TAG, "checkIfDccProviderValid, false, not system signature");
                        result = false;
                    }
                    return result;
                } else {
                    DccLog.logError(TAG, "checkIfDccProviderValid, false, pkg name invalid");
                    return false;
                }
            } catch (Exception e) {
                DccLog.logError(TAG, "checkIfDccProviderValid, ex: " + e.getMessage());
            }
        }

        return result;
    }

    public static boolean isSystemAppAvailable(Context context) {
        // A null context returns false before any PackageManager call.
        if (context == null || TextUtils.isEmpty(PKG_CONTROL_CENTER)) {
            DccLog.logError(TAG, "isAvailableSystemApp, context or pkgName is empty: " + PKG_CONTROL_CENTER);
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(PKG_CONTROL_CENTER, 0);
            // Both preinstalled and updated system apps count, since either flag alone makes the
            // mask non-zero. A disabled package returns false whatever its flags are.
            boolean isApkAvailableSystemApp = (info != null && ((info.flags & (ApplicationInfo.FLAG_SYSTEM
                    | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) && info.enabled);
            DccLog.logInfo(TAG,
                    "isAvailableSystemApp, " + PKG_CONTROL_CENTER + " is available system app :" +
                            isApkAvailableSystemApp);
            return isApkAvailableSystemApp;
        } catch (PackageManager.NameNotFoundException e) {
            DccLog.logError(TAG, "isAvailableSystemApp, " + PKG_CONTROL_CENTER + " NameNotFoundException.");
            return false;
        }
    }
}
