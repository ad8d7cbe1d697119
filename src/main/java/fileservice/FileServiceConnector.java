/*
 * Locates a file service by intent action and tracks the binder it hands back.
 * resolveServiceIntent builds an explicit intent suitable for binding. The connection field then
 * records the binder and tells the optional listener about a connect or an unexpected disconnect.
 * Both callbacks read and write binder and listener only while holding lock.
 */
package fileservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import androidx.annotation.Nullable;

import dcc.sync.FileSyncUtil;

public final class FileServiceConnector {
    /**
     * Guards binder and listener between the connection callbacks and any other thread using them.
     */
    public final Object lock = new Object();

    public final Context context;

    @Nullable
    public ConnectionListener listener;

    @Nullable
    public IBinder binder;

    public FileServiceConnector(final Context context) {
        this.context = context;
    }

    public interface ConnectionListener {
        void onConnected(IBinder binder);

        void onDisconnected();
    }

    @Nullable
    public static Intent resolveServiceIntent(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        final Intent serviceIntent = new Intent("com.hihonor.ddmp.file.FILE");
        // Limiting the intent to one package keeps resolution from matching another app's service
        // with the same action.
        serviceIntent.setPackage(packageName);
        final ResolveInfo resolveInfo = packageManager.resolveService(
                serviceIntent,
                PackageManager.MATCH_ALL);
        if (resolveInfo == null) {
            return null;
        }
        serviceIntent.setComponent(
                new ComponentName(resolveInfo.serviceInfo.packageName,
                        resolveInfo.serviceInfo.name));
        return serviceIntent;
    }

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            FileSyncUtil.logInfo("RemoteServiceConnection", "service connected");
            synchronized (lock) {
                binder = service;
                if (listener != null) {
                    // The listener runs while lock is held, so a concurrent disconnect cannot
                    // clear binder until onConnected returns.
                    listener.onConnected(binder);
                }
            }

        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            synchronized (lock) {
                // Only a disconnect that follows a recorded connection calls onDisconnected and
                // logs the error. A second disconnect in a row therefore reports nothing.
                if (binder != null) {
                    binder = null;
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                    FileSyncUtil.logError("RemoteServiceConnection", "Connection to data service is disconnected unexpectedly.");
                }
            }
        }
    };
}
