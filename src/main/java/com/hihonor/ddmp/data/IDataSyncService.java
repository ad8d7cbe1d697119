/*
 * Defines the Binder contract of the data sync service together with its marshalling code.
 * asInterface hands clients the local Stub when the binder is in the same process; otherwise it
 * returns a Proxy that writes the interface token and a presence-flagged request into a Parcel and
 * transacts with a fixed code. On the service side, Stub.onTransact checks the token, rebuilds the
 * request through its CREATOR and dispatches to the abstract method. Five methods are sent one-way
 * with no reply; the other four wait for a reply that both sides must write and read in the same
 * order.
 */
package com.hihonor.ddmp.data;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.hihonor.ddmp.data.notification.MetaDataWatchRequest;
import com.hihonor.ddmp.data.request.AutoSyncDataChangeRequest;
import com.hihonor.ddmp.data.request.DataSyncRequest;
import com.hihonor.ddmp.data.request.GetUdidRequest;
import com.hihonor.ddmp.data.request.ImportDbFinishedRequest;
import com.hihonor.ddmp.data.request.WindowsUserIdRequest;

/**
 * IDataSyncService
 */
public interface IDataSyncService extends IInterface {

    /**
     * Start data sync task.
     *
     * @param request data sync request.
     */
    void requestSync(DataSyncRequest request);

    /**
     * Watch meta data change.
     *
     * @param request request
     */
    void watchMetaDataChange(MetaDataWatchRequest request) throws RemoteException;

    /**
     * Unwatch meta data change.
     *
     * @param request request
     */
    void unwatchMetaDataChange(MetaDataWatchRequest request);

    /**
     * Register sync data change.
     *
     * @param request callback.
     * @return error code
     */
    int registerAutoSyncDataChangeCallback(AutoSyncDataChangeRequest request);

    /**
     * Unregister sync data change.
     *
     * @param request callback.
     */
    void unregisterAutoSyncDataChangeCallback(AutoSyncDataChangeRequest request);

    /**
     * Get udid by node id.
     *
     * @return udid.
     */
    String getUdidByNodeId(GetUdidRequest request);

    /**
     * 请求数据透传
     */
    void getSimpleData(Bundle requestData);

    /**
     * 通知导入数据库已完成
     */
    void importDbFinished(ImportDbFinishedRequest request);

    /**
     * 跨设备获取Windows端用户ID
     */
    String getWindowsUserId(WindowsUserIdRequest request);

    /**
     * Stub
     */
    abstract class Stub extends Binder implements IDataSyncService {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * onTransact; both ends must use this identical string, or the service rejects the call.
         */
        private static final String DESCRIPTOR = "com.hihonor.ddmp.data.IDataSyncService";

        /**
         * Transaction codes shared by Proxy and onTransact; each number must name the same method
         * on both ends of the connection. They start at 1, which is FIRST_CALL_TRANSACTION, and
         * stay below the framework's INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_requestSync = 1;
        static final int TRANSACTION_watchMetaDataChange = 2;
        static final int TRANSACTION_unwatchMetaDataChange = 3;
        static final int TRANSACTION_registerAutoSyncDataChangeCallback = 4;
        static final int TRANSACTION_unregisterAutoSyncDataChangeCallback = 5;
        static final int TRANSACTION_getUdidByNodeId = 6;
        static final int TRANSACTION_getSimpleData = 7;
        static final int TRANSACTION_importDbFinished = 8;
        static final int TRANSACTION_getWindowsUserId = 9;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on the same binder
            // returns it and asInterface can skip the proxy inside the process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.hihonor.ddmp.data.IDataSyncService interface,
         * generating a proxy if needed.
         */
        public static IDataSyncService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A non-null result means the binder belongs to this process, and calls then go
                // straight to the implementation with no parceling.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof IDataSyncService) {
                    return (IDataSyncService) iin;
                } else {
                    // A remote binder, so every method call is marshalled by a Proxy.
                    return new Stub.Proxy(obj);
                }
            }
        }

        public static IDataSyncService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only one default can be set: once an implementation is stored, any further call throws
         * IllegalStateException. A null argument stores nothing and returns false.
         */
        public static boolean setDefaultImpl(IDataSyncService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Proxy
         */
        public static final class Proxy implements IDataSyncService {
            /**
             * Static, so all Proxy instances share it; it is set through setDefaultImpl and read
             * back by getDefaultImpl.
             */
            public static IDataSyncService sDefaultImpl;

            /**
             * Binder of the service; every call transacts on it, and asBinder returns it.
             */
            public final IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void requestSync(DataSyncRequest request) {
                sendOneway(TRANSACTION_requestSync, request);
            }

            @Override
            public void watchMetaDataChange(MetaDataWatchRequest request) throws RemoteException {
                // Unlike sendOneway, this method does not wrap a RemoteException from transact;
                // the exception reaches the caller as the throws clause declares, and the data
                // Parcel is still recycled in finally.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeRequest(data, request);
                    // FLAG_ONEWAY with a null reply makes the call return once the transaction is
                    // queued, so the service's outcome is never seen here.
                    mRemote.transact(TRANSACTION_watchMetaDataChange, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void unwatchMetaDataChange(MetaDataWatchRequest request) {
                sendOneway(TRANSACTION_unwatchMetaDataChange, request);
            }

            @Override
            public int registerAutoSyncDataChangeCallback(AutoSyncDataChangeRequest request) {
                // The reply holds a single int, written by onTransact with writeInt, after the
                // exception header that call already consumed.
                Parcel reply = call(TRANSACTION_registerAutoSyncDataChangeCallback, request);
                try {
                    return reply.readInt();
                } finally {
                    // call hands ownership of the reply parcel to this method, so it is recycled
                    // here after the read.
                    reply.recycle();
                }
            }

            @Override
            public void unregisterAutoSyncDataChangeCallback(AutoSyncDataChangeRequest request) {
                sendOneway(TRANSACTION_unregisterAutoSyncDataChangeCallback, request);
            }

            @Override
            public String getUdidByNodeId(GetUdidRequest request) {
                // Reads the string that onTransact wrote with writeString; it is null if the
                // service returned null.
                Parcel reply = call(TRANSACTION_getUdidByNodeId, request);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void getSimpleData(Bundle requestData) {
                // The reply carries a presence int and then the bundle the service wrote back;
                // with a null argument the service also received null, the flag is 0, and nothing
                // is read.
                Parcel reply = call(TRANSACTION_getSimpleData, requestData);
                try {
                    // The service writes the bundle back with the returned data.
                    if (reply.readInt() != 0 && requestData != null) {
                        // Reads the returned data into the caller's own bundle, so results reach
                        // the caller through the argument rather than a return value.
                        requestData.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void importDbFinished(ImportDbFinishedRequest request) {
                sendOneway(TRANSACTION_importDbFinished, request);
            }

            @Override
            public String getWindowsUserId(WindowsUserIdRequest request) {
                // Same reply layout as getUdidByNodeId: the exception header, then one string that
                // may be null.
                Parcel reply = call(TRANSACTION_getWindowsUserId, request);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Writes an optional parcelable, preceded by a presence flag.
             */
            private static void writeRequest(Parcel data, Parcelable request) {
                // Layout is one int flag, 1 for present and 0 for null, followed by the
                // parcelable's own fields. onTransact reads the flag first and calls the CREATOR
                // only when it is non-zero, so both sides must keep this order.
                if (request != null) {
                    data.writeInt(1);
                    // Flags 0 mark this write as an argument, not a return value.
                    request.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            /**
             * Sends a one-way transaction without waiting for a reply.
             */
            private void sendOneway(int code, Parcelable request) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeRequest(data, request);
                    // With no reply Parcel, the service's return value and exceptions never come
                    // back; only a failed send shows up here as RemoteException.
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // RemoteException is checked, but these interface methods do not declare it,
                    // so it is rethrown unchecked as an IllegalStateException that carries the
                    // cause.
                    throw new IllegalStateException(e);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Sends a two-way transaction and returns the reply; the caller recycles it.
             */
            private Parcel call(int code, Parcelable request) {
                Parcel data = Parcel.obtain();
                // Both parcels come from the pool. data is always recycled in finally; reply is
                // recycled only when the call fails before the parcel is returned.
                Parcel reply = Parcel.obtain();
                boolean done = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeRequest(data, request);
                    // Flags 0 make the call synchronous, so it blocks until onTransact has written
                    // the reply.
                    mRemote.transact(code, data, reply, 0);
                    // Consumes the header written by writeNoException; if the service wrote an
                    // exception instead, it is rethrown here and done stays false.
                    reply.readException();
                    // Set only after a successful read, so any exception leaves reply to be
                    // recycled in finally; on success, ownership passes to the caller.
                    done = true;
                    return reply;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    data.recycle();
                    if (!done) {
                        reply.recycle();
                    }
                }
            }
        }

        @Override
        public IBinder asBinder() {
            // Stub is its own binder, so a local object returns itself.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            ImportDbFinishedRequest importDbFinishedRequest;
            Bundle requestData;
            String udid;
            AutoSyncDataChangeRequest autoRequest;
            MetaDataWatchRequest watchRequest;
            DataSyncRequest syncRequest;
            switch (code) {
                // Answers the framework's descriptor query without a token check; the remote side
                // reads this string when it asks for the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_requestSync:
                    // Every method case first checks the token written by the Proxy; on a mismatch
                    // the call is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Mirrors writeRequest: a zero flag means the client passed null, and the
                    // method is then called with null.
                    if (data.readInt() != 0) {
                        syncRequest = DataSyncRequest.CREATOR.createFromParcel(data);
                    } else {
                        syncRequest = null;
                    }
                    // One-way call, so nothing is written to reply; the Proxy sent no reply parcel
                    // for this code.
                    this.requestSync(syncRequest);
                    return true;
                case TRANSACTION_watchMetaDataChange:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        watchRequest = MetaDataWatchRequest.CREATOR.createFromParcel(data);
                    } else {
                        watchRequest = null;
                    }
                    this.watchMetaDataChange(watchRequest);
                    return true;
                case TRANSACTION_unwatchMetaDataChange:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        watchRequest = MetaDataWatchRequest.CREATOR.createFromParcel(data);
                    } else {
                        watchRequest = null;
                    }
                    this.unwatchMetaDataChange(watchRequest);
                    return true;
                case TRANSACTION_registerAutoSyncDataChangeCallback:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        autoRequest = AutoSyncDataChangeRequest.CREATOR.createFromParcel(data);
                    } else {
                        autoRequest = null;
                    }
                    int registResult = this.registerAutoSyncDataChangeCallback(autoRequest);
                    // Writes the header that the Proxy's readException consumes, then the int;
                    // this order must match the Proxy's reads.
                    reply.writeNoException();
                    reply.writeInt(registResult);

                    return true;
                case TRANSACTION_unregisterAutoSyncDataChangeCallback:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        autoRequest = AutoSyncDataChangeRequest.CREATOR.createFromParcel(data);
                    } else {
                        autoRequest = null;
                    }
                    this.unregisterAutoSyncDataChangeCallback(autoRequest);
                    return true;
                case TRANSACTION_getUdidByNodeId:
                    data.enforceInterface(DESCRIPTOR);
                    GetUdidRequest getUdidRequest;
                    if (data.readInt() != 0) {
                        getUdidRequest = GetUdidRequest.CREATOR.createFromParcel(data);
                    } else {
                        getUdidRequest = null;
                    }
                    // The result may be null; writeString encodes null, so the client reads null
                    // back.
                    udid = this.getUdidByNodeId(getUdidRequest);
                    reply.writeNoException();
                    reply.writeString(udid);
                    return true;
                case TRANSACTION_getSimpleData:
                    data.enforceInterface(DESCRIPTOR);

                    if (data.readInt() != 0) {
                        requestData = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        requestData = null;
                    }
                    // The implementation may fill or change the bundle in place; the same object
                    // is then written back to the client.
                    this.getSimpleData(requestData);
                    reply.writeNoException();
                    if (requestData != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks this write as a return value; after
                        // the presence int, the Proxy reads it into the caller's bundle with
                        // readFromParcel.
                        requestData.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_importDbFinished:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        importDbFinishedRequest = ImportDbFinishedRequest.CREATOR.createFromParcel(
                                data);
                    } else {
                        importDbFinishedRequest = null;
                    }
                    this.importDbFinished(importDbFinishedRequest);
                    return true;
                case TRANSACTION_getWindowsUserId:
                    data.enforceInterface(DESCRIPTOR);
                    WindowsUserIdRequest windowsRequest;
                    if (data.readInt() != 0) {
                        windowsRequest = WindowsUserIdRequest.CREATOR.createFromParcel(data);
                    } else {
                        windowsRequest = null;
                    }
                    String windowsUserId = this.getWindowsUserId(windowsRequest);
                    reply.writeNoException();
                    // Follows the header written just above, matching the Proxy's readException
                    // then readString.
                    reply.writeString(windowsUserId);

                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for anything else, reporting the transaction as not
                    // handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
