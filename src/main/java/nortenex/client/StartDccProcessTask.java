/*
 * Runnable that asks the provider to start the control center process and turns the outcome into a
 * DccResult that is only logged. A missing client, a failed provider check, a null reply or an
 * empty parse result each give retCode -1 with a message. An IllegalArgumentException gives -11.
 */
package nortenex.client;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.RemoteException;

import datasync.DccResult;
import dcc.log.DccLog;
import dcc.sync.GsonUtil;
import dcc.sync.SecurityUtil;

import java.util.Optional;

public final class StartDccProcessTask implements Runnable {

    public final Context context;

    public StartDccProcessTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        DccLog.logWarn("e", "aarCallApkProvider [startDevCtrlCenterProcess], begin...");
        String methodName = "startDevCtrlCenterProcess";
        DccResult callBack = new DccResult();
        try {
            ContentProviderClient providerClient = ControlCenterClient.acquireProviderClient(context);
            if (providerClient != null) {
                if (SecurityUtil.checkProviderValid(context)) {
                    BaseBundle result = null;
                    // A RemoteException is logged and leaves result null, so it is reported as a
                    // null bundle below. The client is closed in finally before any parsing.
                    try {
                        result = providerClient.call(methodName, null, null);
                    } catch (RemoteException e) {
                        DccLog.logError("e", "callApkProvider, call e: " + e.getMessage());
                    } finally {
                        providerClient.close();
                    }
                    if (result == null) {
                        callBack.retCode = -1;
                        callBack.msg = "aarCallApkProvider [startDevCtrlCenterProcess], return bundle is null";
                        DccLog.logError("e", callBack.msg + " , retCode : " + callBack.retCode);
                    } else {
                        // The reply carries a JSON string under "dccResult". When it parses, the
                        // provider's DccResult replaces the local one.
                        Optional<DccResult> dccResult = GsonUtil.fromJson(DccResult.class, result.getString("dccResult"));
                        if (dccResult.isPresent()) {
                            callBack = dccResult.get();
                            DccLog.logWarn("e", "aarCallApkProvider [startDevCtrlCenterProcess], result : " + callBack.toString());
                        } else {
                            callBack.retCode = -1;
                            callBack.msg = "aarCallApkProvider [startDevCtrlCenterProcess], transform to DccResult failed";
                            DccLog.logError("e", callBack.msg + " , retCode : " + callBack.retCode);
                        }
                    }
                } else {
                    // This branch sets the code and message but is reported only through the final
                    // info line, which omits retCode.
                    callBack.retCode = -1;
                    callBack.msg = "aarCallApkProvider [startDevCtrlCenterProcess], DccApkProvider inValid";
                    providerClient.close();
                }
            } else {
                DccLog.logError("e", "callApkProvider, providerClient null");
                callBack.retCode = -1;
                callBack.msg = "aarCallApkProvider [startDevCtrlCenterProcess], providerClient null";
            }
        } catch (IllegalArgumentException e) {
            // -11 marks the case where acquiring the provider throws IllegalArgumentException, and
            // ext carries that code into the log.
            callBack.retCode = -11;
            callBack.msg = "aarCallApkProvider [startDevCtrlCenterProcess], IllegalArgumentException.";
            callBack.ext = "No suitable ControlCenter.apk found , retCode : " + callBack.retCode;
            DccLog.logError("e", callBack.msg + " " + callBack.ext);
        }
        Uri uri = ControlCenterClient.PROVIDER_URI;
        // Only the message is logged here, so the retCode of every branch is visible only in the
        // earlier error or warn lines.
        DccLog.logInfo("e", "initDccProcess: " + callBack.msg);
    }
}
