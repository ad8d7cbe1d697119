package com.hihonor.networksynergy;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A client app of NetworkSynergyService as its own AIDL proxies would call the service's binders
 * (transaction codes FIRST_CALL_TRANSACTION + n in the interfaces' order), and its listener.
 */
final class SynergyApp {
    static final String MANAGER = "com.hihonor.networksynergy.INetworkSynergyManager";
    static final String SERVER = "com.hihonor.networksynergy.INetworkSynergyServer";
    static final String CLIENT = "com.hihonor.networksynergy.INetworkSynergyClient";

    private SynergyApp() {
    }

    /** Transacts code with the arguments (String, Integer, Boolean, IBinder) and returns the reply, exception read. */
    static Parcel call(IBinder binder, String descriptor, int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        for (Object arg : args) {
            if (arg instanceof String || arg == null) {
                data.writeString((String) arg);
            } else if (arg instanceof Integer) {
                data.writeInt((Integer) arg);
            } else if (arg instanceof Boolean) {
                data.writeInt((Boolean) arg ? 1 : 0);
            } else {
                data.writeStrongBinder((IBinder) arg);
            }
        }
        binder.transact(code, data, reply, 0);
        data.recycle();
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    static int callInt(IBinder binder, String descriptor, int code, Object... args) throws RemoteException {
        return call(binder, descriptor, code, args).readInt();
    }

    /** The app's listener: the events it was given, "key event errorCode" each. */
    static final class Listener extends INetworkSynergyListener.Stub {
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void onEvent(String key, int event, int errorCode) {
            events.add(key + " " + event + " " + errorCode);
        }

        /** The next event, waiting up to 10 s of real time; null if none came. */
        String next() throws InterruptedException {
            return events.poll(10, TimeUnit.SECONDS);
        }
    }
}
