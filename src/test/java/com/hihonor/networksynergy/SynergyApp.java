package com.hihonor.networksynergy;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.channel.IDataBus;
import app.channel.listener.NearbyInterface;
import app.channel.listener.SessionManager;
import app.quavovik.NetworkSynergyClient;
import app.quavovik.NetworkSynergyManagerImpl;
import app.quavovik.SynergyServer;

import com.hihonor.nearby.DdmpDataBusService;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/**
 * A client app of NetworkSynergyService as its own AIDL proxies would call the service's binders
 * (transaction codes FIRST_CALL_TRANSACTION + n in the interfaces' order), and its listener.
 */
public final class SynergyApp {
    public static final String MANAGER = "com.hihonor.networksynergy.INetworkSynergyManager";
    public static final String SERVER = "com.hihonor.networksynergy.INetworkSynergyServer";
    public static final String CLIENT = "com.hihonor.networksynergy.INetworkSynergyClient";

    private SynergyApp() {
    }

    /** A fresh process: the bus client, the session table and the synergy sides are process singletons. */
    public static void newProcess() {
        NearbyInterface.instance = null;
        SessionManager.instance = null;
        NetworkSynergyManagerImpl.instance = null;
        SynergyServer.instance = null;
        NetworkSynergyClient.instance = null;
    }

    /** NetworkSynergyService created and bound in a fresh process; returns the service's binder. */
    public static IBinder bindService() {
        newProcess();
        return Robolectric.buildService(NetworkSynergyService.class).create().get().onBind(new Intent());
    }

    public static DdmpDataBusService bus() {
        return (DdmpDataBusService) android.os.ServiceManager.getService(DdmpDataBusService.NAME)
                .queryLocalInterface(IDataBus.DESCRIPTOR);
    }

    /** The side named ("INetworkSynergyServer" or "INetworkSynergyClient"), as getService hands it. */
    public static IBinder getService(IBinder manager, String name) throws RemoteException {
        return call(manager, MANAGER, IBinder.FIRST_CALL_TRANSACTION, name).readStrongBinder();
    }

    /** Transacts code with the arguments (String, Integer, Boolean, int[], IBinder) and returns the reply, exception read. */
    public static Parcel call(IBinder binder, String descriptor, int code, Object... args) throws RemoteException {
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
            } else if (arg instanceof int[]) {
                data.writeIntArray((int[]) arg);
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

    public static int callInt(IBinder binder, String descriptor, int code, Object... args) throws RemoteException {
        return call(binder, descriptor, code, args).readInt();
    }

    /** The app's listener: the events it was given, "key event errorCode" each. */
    public static final class Listener extends INetworkSynergyListener.Stub {
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void onEvent(String key, int event, int errorCode) {
            events.add(key + " " + event + " " + errorCode);
        }

        /** The next event, waiting up to 10 s of real time; null if none came. */
        public String next() throws InterruptedException {
            return events.poll(10, TimeUnit.SECONDS);
        }
    }
}
