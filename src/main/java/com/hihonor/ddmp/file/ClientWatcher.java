/*
 * Defines a two-method binder interface over which error codes and service messages are delivered.
 * The abstract stub runs in the receiving process: it reads each incoming transaction by its code
 * and hands the argument to the subclass's onError or onServiceMessage. The proxy runs in the
 * sending process and packs each call into a Parcel with the same descriptor and code. Both sides
 * must therefore agree that code 1 is onError and code 2 is onServiceMessage. Each argument is
 * preceded by an int flag: 1 if present, 0 if null.
 */
package com.hihonor.ddmp.file;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.ddmp.file.entity.ErrorCode;
import com.hihonor.ddmp.file.entity.ServiceMessage;

public interface ClientWatcher extends IInterface {
    void onError(ErrorCode errorCode) throws RemoteException;

    void onServiceMessage(ServiceMessage serviceMessage) throws RemoteException;

    public abstract class ClientWatcherStub extends Binder implements ClientWatcher {
        public static final int DEFAULT_RESULT = 0;

        public ClientWatcherStub() {
            // Registers this object under the descriptor, so queryLocalInterface with that
            // descriptor returns it directly, and tokens written by the proxy pass
            // enforceInterface.
            attachInterface(this, "com.hihonor.ddmp.file.IClientWatcher");
        }

        @Override // android.os.IInterface
        public final IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ErrorCode errorCode;
            ServiceMessage serviceMessage;
            // Code 1 goes to onError, code 2 to onServiceMessage, and INTERFACE_TRANSACTION is
            // answered with the descriptor. Any other code falls through to Binder's default
            // handling.
            if (code != 1) {
                if (code == 2) {
                    // A token that differs from the descriptor throws SecurityException before any
                    // payload is read.
                    data.enforceInterface("com.hihonor.ddmp.file.IClientWatcher");
                    // A 0 flag means the sender passed null. Otherwise the message follows and is
                    // rebuilt through its CREATOR.
                    if (data.readInt() != 0) {
                        serviceMessage = ServiceMessage.CREATOR.createFromParcel(data);
                    } else {
                        serviceMessage = null;
                    }
                    onServiceMessage(serviceMessage);
                    // Writes an empty exception header, so the proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                } else if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString("com.hihonor.ddmp.file.IClientWatcher");
                    return true;
                }
            } else {
                data.enforceInterface("com.hihonor.ddmp.file.IClientWatcher");
                if (data.readInt() != 0) {
                    errorCode = ErrorCode.CREATOR.createFromParcel(data);
                } else {
                    errorCode = null;
                }
                onError(errorCode);
                reply.writeNoException();
                return true;
            }
        }

        /**
         * Sender-side wrapper around a remote binder. Flags are 0, so each transact blocks until
         * the stub has handled the call.
         */
        public static final class Proxy implements ClientWatcher {
            public final IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override // com.hihonor.ddmp.file.ClientWatcher
            public final void onServiceMessage(ServiceMessage serviceMessage) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // Must match the stub's descriptor, or enforceInterface on the receiving side
                    // rejects the call.
                    obtain.writeInterfaceToken("com.hihonor.ddmp.file.IClientWatcher");
                    if (serviceMessage != null) {
                        obtain.writeInt(1);
                        serviceMessage.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Code 2 selects the stub's onServiceMessage branch. A false result is not
                    // acted on, and execution continues to readException.
                    if (!this.remote.transact(2, obtain, obtain2, 0)) {
                        int i = ClientWatcherStub.DEFAULT_RESULT;
                    }
                    // Rethrows, in this process, an exception the remote side wrote into the
                    // reply.
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.ClientWatcher
            public final void onError(ErrorCode errorCode) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.ddmp.file.IClientWatcher");
                    if (errorCode != null) {
                        obtain.writeInt(1);
                        errorCode.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Code 1 selects the stub's onError branch.
                    if (!this.remote.transact(1, obtain, obtain2, 0)) {
                        int i = ClientWatcherStub.DEFAULT_RESULT;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
