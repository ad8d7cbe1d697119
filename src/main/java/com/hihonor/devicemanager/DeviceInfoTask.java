/*
 * Supplies one of two lookups against the remote device service, chosen by type. Type 0 asks for a
 * UDID keyed by the given id. Any other type asks for an integer encode-type value for a product
 * id. Both pack a request into a Bundle, pass it to getSimpleData, and then read the reply from
 * that same Bundle. They are meant to run through DeviceManagerClient.callWithReadLock, which
 * turns a RemoteException into a DeviceException.
 */
package com.hihonor.devicemanager;

import android.os.Bundle;
import android.os.RemoteException;

import galvodor.DMLog;
import galvodor.MainThreadChecker;

/**
 * DeviceManagerClient相关任务类
 */
public final class DeviceInfoTask implements DeviceManagerClient.ThrowingSupplier<Object> {
    public final int type;
    public final DeviceManagerClient manager;
    public final String prodId;

    public DeviceInfoTask( DeviceManagerClient manager,  String prodId, int type) {
        this.type = type;
        this.manager = manager;
        this.prodId = prodId;
    }

    @Override
    public final Object get() throws RemoteException, DeviceException {
        switch (type){
            case 0:
                String nodeId = prodId;
                if (manager.service == null) {
                    throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
                }
                Bundle args = new Bundle();
                Bundle udidBundle = new Bundle();
                // The same id goes under both keys, and the reply is read back from the udid key
                // of the nested bundle.
                udidBundle.putString("cloudIdDataKey", nodeId);
                udidBundle.putString("udid", nodeId);
                args.putBundle("getUdid", udidBundle);
                manager.service.getSimpleData(args);
                Bundle bundle = args.getBundle("getUdid");
                // Returns an empty string if the nested bundle is gone after the call, but null if
                // the bundle is there without a udid entry.
                return (bundle == null) ? "" : bundle.getString("udid");
            default:
                String prodId = this.prodId;
                // Only this branch refuses to run on the main thread while mainThreadBlocked is
                // set, and the client constructor sets it to true.
                if (MainThreadChecker.isMainThread() && manager.mainThreadBlocked.get()) {
                    throw new DeviceException(ErrorCode.NOT_ALLOW_IN_MAIN_THREAD_ERROR,
                            "NOT_ALLOW_IN_MAIN_THREAD_ERROR");
                }
                if (manager.service == null) {
                    throw new DeviceException(ErrorCode.SERVICE_NOT_CONNECT, "service not connect");
                }
                Bundle args2 = new Bundle();
                args2.putString("getEncodeTypeValue", prodId);
                manager.service.getSimpleData(args2);
                // getInt yields 0 if the service wrote no result, so 0 cannot be told apart from a
                // missing answer.
                int result = args2.getInt("getEncodeTypeValueResult");
                DMLog.info("DevMgr", "getEncodeTypeValue: prodId: " + prodId + ", result: " + result);
                return result;
        }
    }
}
