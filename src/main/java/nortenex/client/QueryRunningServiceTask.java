/*
 * Callable that calls the provider's queryRunningServiceInfo method with the given extras and
 * returns its reply bundle. It returns null when no client is available, the provider check fails
 * or the provider returns nothing.
 */
package nortenex.client;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import dcc.log.DccLog;
import dcc.sync.SecurityUtil;

import java.util.concurrent.Callable;

public final class QueryRunningServiceTask implements Callable<Bundle> {

    public final String methodName;

    public final String arg;

    public final Bundle extras;

    public final Context context;

    public QueryRunningServiceTask(Context context, Bundle bundle) {
        // The method name and arg are fixed at construction; only the extras change per query.
        methodName = "queryRunningServiceInfo";
        arg = null;
        this.context = context;
        this.extras = bundle;
    }

    @Override
    public final Bundle call() throws RemoteException {
        ContentProviderClient providerClient = null;
        try {
            providerClient = ControlCenterClient.acquireProviderClient(context);
            if (providerClient != null) {
                if (SecurityUtil.checkProviderValid(context)) {
                    Bundle bundle = providerClient.call(methodName, arg, extras);
                    if (bundle != null) {
                        return bundle;
                    } else {
                        DccLog.logError("e", "callApkProvider, result null");
                    }
                }
            } else {
                DccLog.logError("e", "callApkProvider, providerClient null");
            }
            return null;
        } finally {
            if (providerClient != null) {
                providerClient.close();
            }
        }
    }
}
