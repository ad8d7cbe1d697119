/*
 * Defines a Binder interface for metadata watchers with three one-way notifications: metadata
 * changed, error, and service message. Stub is the receiving side: its onTransact reads the
 * interface token and a presence flag, then rebuilds the argument through the type's CREATOR and
 * calls the matching method. Proxy is the sending side: each call writes the same token and flag
 * plus the payload into a pooled Parcel and sends it with a transaction code, 1 for metadata, 2
 * for error, 3 for service message. Both sides use the descriptor string
 * "com.hihonor.ddmp.data.notification.IMetaDataWatcher", which must be the same on both ends.
 */
package com.hihonor.ddmp.data.notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.ddmp.data.ErrorCode;
import com.hihonor.ddmp.data.entity.ServiceMessage;

public interface MetaDataWatcher extends IInterface {
    void onError(ErrorCode errorCode) throws RemoteException;

    void onMetaDataChanged(MetaDataChangeNotification metaDataChangeNotification) throws RemoteException;

    void onServiceMessage(ServiceMessage serviceMessage) throws RemoteException;

    public abstract class Stub extends Binder implements MetaDataWatcher {
        public static final int DEFAULT_RESULT;

        static {
            DEFAULT_RESULT = 0;
        }

        public Stub() {
            // Attaching the descriptor makes queryLocalInterface return this object for callers in
            // the same process, so they skip Parcel marshalling.
            attachInterface(this, "com.hihonor.ddmp.data.notification.IMetaDataWatcher");
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface transaction is answered with the descriptor so clients can check what
            // they are bound to.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("com.hihonor.ddmp.data.notification.IMetaDataWatcher");
                return true;
            }
            // Codes outside 1 to 3 go to Binder's default handling.
            if (code < 1 || code > 3) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.hihonor.ddmp.data.notification.IMetaDataWatcher");
            // A 0 flag means the sender passed null, and the handler receives null.
            boolean present = data.readInt() != 0;
            if (code == 1) {
                onMetaDataChanged(present ? MetaDataChangeNotification.CREATOR.createFromParcel(data) : null);
            } else if (code == 2) {
                onError(present ? ErrorCode.CREATOR.createFromParcel(data) : null);
            } else {
                onServiceMessage(present ? ServiceMessage.CREATOR.createFromParcel(data) : null);
            }
            // Writing no exception lets the Proxy's readException return normally.
            reply.writeNoException();
            return true;
        }

        public static final class Proxy implements MetaDataWatcher {
            public final IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onError(ErrorCode errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Flags 0 make the call synchronous: transact blocks until the remote side
                // replies.
                try {
                    data.writeInterfaceToken("com.hihonor.ddmp.data.notification.IMetaDataWatcher");
                    if (errorCode != null) {
                        data.writeInt(1);
                        data.writeInt(errorCode.code);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(2, data, reply, 0)) {
                        int i = MetaDataWatcher.Stub.DEFAULT_RESULT;
                    }
                    // Rethrows an exception the remote side recorded in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onMetaDataChanged(MetaDataChangeNotification metaDataChangeNotification) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.ddmp.data.notification.IMetaDataWatcher");
                    if (metaDataChangeNotification != null) {
                        data.writeInt(1);
                        metaDataChangeNotification.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(1, data, reply, 0)) {
                        int i = MetaDataWatcher.Stub.DEFAULT_RESULT;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onServiceMessage(ServiceMessage serviceMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.ddmp.data.notification.IMetaDataWatcher");
                    // The presence flag is always 1 here, so serviceMessage is written without a
                    // null check.
                    data.writeInt(1);
                    serviceMessage.writeToParcel(data, 0);
                    if (!this.remote.transact(3, data, reply, 0)) {
                        int i = MetaDataWatcher.Stub.DEFAULT_RESULT;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
