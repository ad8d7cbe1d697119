package callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the service tells a client that a peer's database it registered
 * for auto-sync has changed. The client side is not in the repo, so the transaction code (1 for
 * onAutoSyncChanged) and the argument order (deviceId, appId, dbName) are chosen here.
 */
public interface AutoSyncCallback extends IInterface {
    void onAutoSyncChanged(String deviceId, String appId, String dbName) throws RemoteException;

    abstract class Stub extends Binder implements AutoSyncCallback {
        private static final String DESCRIPTOR = "com.hihonor.ddmp.data.callback.IAutoSyncDataChangeCallback";

        static final int TRANSACTION_onAutoSyncChanged = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onAutoSyncChanged) {
                data.enforceInterface(DESCRIPTOR);
                onAutoSyncChanged(data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Service-side proxy of a client's callback; each call is a synchronous transact.
         */
        public static final class Proxy implements AutoSyncCallback {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onAutoSyncChanged(String deviceId, String appId, String dbName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(appId);
                    data.writeString(dbName);
                    remote.transact(TRANSACTION_onAutoSyncChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
