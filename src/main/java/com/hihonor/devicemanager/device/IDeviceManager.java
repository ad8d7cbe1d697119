/*
 * Defines the device-manager binder calls and both sides of them: Stub receives transactions in
 * the service and dispatches them to its own abstract methods, and Proxy turns each client call
 * into one transaction. Both sides number the calls from FIRST_CALL_TRANSACTION, so index 0 is
 * getSimpleData and index 6 is unwatch. For the Bundle and both property requests, the Stub writes
 * the argument back into the reply after the call, and the Proxy copies that answer into the
 * caller's object, so the caller's argument doubles as the result.
 */
package com.hihonor.devicemanager.device;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.devicemanager.Device;

import java.util.List;

/**
 * The device-manager service's binder interface, with the methods the client calls. Bundle and the
 * property requests are in-out: the service's answer is read back into the caller's object. The
 * transaction codes are not known from any caller; they are chosen here in declaration order.
 */
public interface IDeviceManager extends IInterface {
    void getSimpleData(Bundle args) throws RemoteException;

    Device getDevice() throws RemoteException;

    List<Device> getDevices(DeviceGetRequest request) throws RemoteException;

    void getProperty(PropertyGetRequest request) throws RemoteException;

    void setProperty(DeviceUpdateRequest request) throws RemoteException;

    void addWatcher(DeviceWatchRequest request) throws RemoteException;

    void unwatch(DeviceUnwatchRequest request) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceManager {
        public static final String DESCRIPTOR = "com.hihonor.devicemanager.device.IDeviceManager";
        /**
         * Base of the call codes; Proxy adds an index of 0 to 6 to it and onTransact subtracts it
         * again.
         */
        public static final int transactionCode = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface in the same process finds it
            // and skips marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A local Stub is used directly; any other binder is wrapped in a Proxy that sends
            // each call as a transaction.
            return local instanceof IDeviceManager ? (IDeviceManager) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the standard interface query with the descriptor, before the token check
            // below.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Keeps only codes FIRST_CALL_TRANSACTION through FIRST_CALL_TRANSACTION + 6; for
            // example FIRST_CALL_TRANSACTION + 7 falls through to Binder's default handling.
            if (code < transactionCode || code > transactionCode + 6) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checks the token Proxy.call writes first; a mismatched caller gets a
            // SecurityException before any method runs.
            data.enforceInterface(DESCRIPTOR);
            switch (code - transactionCode) {
                case 0:
                    // The class's loader lets Parcelables inside the Bundle be unparceled.
                    Bundle args = data.readBundle(getClass().getClassLoader());
                    getSimpleData(args);
                    reply.writeNoException();
                    // Sends back the Bundle getSimpleData filled in, which Proxy copies into the
                    // caller's args.
                    reply.writeBundle(args);
                    return true;
                case 1:
                    Device device = getDevice();
                    reply.writeNoException();
                    // writeTypedObject writes a presence marker, so a null Device reaches the
                    // Proxy's readTypedObject as null.
                    reply.writeTypedObject(device, 0);
                    return true;
                case 2:
                    List<Device> devices = getDevices(data.readTypedObject(DeviceGetRequest.CREATOR));
                    reply.writeNoException();
                    reply.writeTypedList(devices);
                    return true;
                case 3:
                    // Read without a presence marker, to match Proxy writing the request with
                    // writeToParcel directly; both sides must stay unmarked together.
                    PropertyGetRequest getRequest = PropertyGetRequest.CREATOR.createFromParcel(data);
                    getProperty(getRequest);
                    reply.writeNoException();
                    // Echoes the request after getProperty so the service's changes reach the
                    // caller's object.
                    getRequest.writeToParcel(reply, 0);
                    return true;
                case 4:
                    DeviceUpdateRequest updateRequest = DeviceUpdateRequest.CREATOR.createFromParcel(data);
                    setProperty(updateRequest);
                    reply.writeNoException();
                    updateRequest.writeToParcel(reply, 0);
                    return true;
                case 5:
                    addWatcher(data.readTypedObject(DeviceWatchRequest.CREATOR));
                    reply.writeNoException();
                    return true;
                // Only index 6 can reach here, because the range check above has already filtered
                // the codes.
                default:
                    unwatch(data.readTypedObject(DeviceUnwatchRequest.CREATOR));
                    reply.writeNoException();
                    return true;
            }
        }

        public static final class Proxy implements IDeviceManager {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            // Sends one transaction; the writer fills the request, the reader takes the answer.
            private void call(int index, java.util.function.Consumer<Parcel> writer,
                    java.util.function.Consumer<Parcel> reader) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when writer,
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writer.accept(data);
                    // Flags 0 makes the call wait for the reply.
                    remote.transact(transactionCode + index, data, reply, 0);
                    // Throws if the reply carries an exception instead of the no-exception marker,
                    // so reader runs only after success.
                    reply.readException();
                    reader.accept(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getSimpleData(Bundle args) throws RemoteException {
                call(0, p -> p.writeBundle(args), p -> {
                    Bundle answer = p.readBundle(getClass().getClassLoader());
                    // Clearing first makes args end up equal to the answer, dropping keys the
                    // service removed; a null answer leaves args empty.
                    args.clear();
                    if (answer != null) {
                        args.putAll(answer);
                    }
                });
            }

            @Override
            public Device getDevice() throws RemoteException {
                // A one-element array lets the lambda store the result, since captured locals must
                // be effectively final.
                Device[] device = new Device[1];
                call(1, p -> { }, p -> device[0] = p.readTypedObject(Device.CREATOR));
                return device[0];
            }

            @Override
            public List<Device> getDevices(DeviceGetRequest request) throws RemoteException {
                // Same holder trick for the list; the raw generic array only compiles with an
                // unchecked warning.
                List<Device>[] devices = new List[1];
                call(2, p -> p.writeTypedObject(request, 0), p -> devices[0] = p.createTypedArrayList(Device.CREATOR));
                return devices[0];
            }

            @Override
            public void getProperty(PropertyGetRequest request) throws RemoteException {
                // readFromParcel overwrites the caller's request with the service's echoed copy.
                call(3, p -> request.writeToParcel(p, 0), request::readFromParcel);
            }

            @Override
            public void setProperty(DeviceUpdateRequest request) throws RemoteException {
                call(4, p -> request.writeToParcel(p, 0), request::readFromParcel);
            }

            @Override
            public void addWatcher(DeviceWatchRequest request) throws RemoteException {
                call(5, p -> p.writeTypedObject(request, 0), p -> { });
            }

            @Override
            public void unwatch(DeviceUnwatchRequest request) throws RemoteException {
                call(6, p -> p.writeTypedObject(request, 0), p -> { });
            }
        }
    }
}
