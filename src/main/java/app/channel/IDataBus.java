/*
 * Defines the client's binder contract with the data bus, and both ends of it. Stub.asInterface
 * gives callers either the in-process object or a Proxy. A Proxy method packs its arguments with
 * args and sends them with call under code FIRST_CALL_TRANSACTION plus the method's index, then
 * reads one typed result. Stub.onTransact does the reverse: it checks the code range and the
 * token, reads the arguments in the same order, calls the matching abstract method and writes its
 * result after the no-exception header. Both ends must keep the same index and argument order for
 * every method.
 */
package app.channel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.hwddmp.servicebus.FileChannel;
import com.hihonor.hwddmp.servicebus.SessionAttribute;
import com.hihonor.hwddmp.servicebus.StubMessage;

/**
 * The nearby data bus (DdmpDataBusService) as the app calls it. The bus's own transaction codes
 * are not in this code: the codes below are chosen here, in the order of the methods, from
 * FIRST_CALL_TRANSACTION on. Arguments travel in the order of each method's parameters.
 */
public interface IDataBus extends IInterface {
    /**
     * Every proxy call writes this token first, and the stub checks it with enforceInterface, so
     * both sides must use the same string.
     */
    String DESCRIPTOR = "com.hihonor.hwddmp.servicebus.IDataBus";

    int registerListener(String ownName, String peerName, IChannelListener listener) throws RemoteException;

    int subscribe(String ownName, String peerName, String json, IChannelListener listener) throws RemoteException;

    /**
     * Index 2. The attributes travel as a presence int 1 followed by the parcel, and the reply
     * carries a long rather than an int.
     */
    long openChannel(String peerDeviceId, SessionAttribute attributes) throws RemoteException;

    int preOpenSessionParam(String json, long requestId) throws RemoteException;

    /**
     * Index 4, and the one method with no result. The stub writes only the no-exception header,
     * and the proxy just recycles the reply.
     */
    void sendDFileRate(long channelId) throws RemoteException;

    int closeThirdChannel(String peerDeviceId) throws RemoteException;

    int closeChannel(String myBusName, String peerDeviceId) throws RemoteException;

    int closeFileChannel(FileChannel channel) throws RemoteException;

    int closeNstackxChannel(long channelId) throws RemoteException;

    /**
     * Index 9, and the only method whose reply is read with readString.
     */
    String getThroughPut(long channelId) throws RemoteException;

    int sendNstackxMessage(long channelId, StubMessage message) throws RemoteException;

    int sendMessageWithFlags(long channelId, StubMessage message, int flags) throws RemoteException;

    int setNstackxChannelLeaseTime(long channelId) throws RemoteException;

    int getReadyState() throws RemoteException;

    int unbindService() throws RemoteException;

    int closeSheerChannel(long channelId) throws RemoteException;

    int closeProxyChannel(long channelId) throws RemoteException;

    int setProxyChannelLeaseTime(long channelId) throws RemoteException;

    /**
     * This is the server-side base, and a concrete subclass supplies the eighteen methods. Its
     * constructor's attachInterface is what lets queryLocalInterface find it inside the same
     * process.
     */
    abstract class Stub extends Binder implements IDataBus {
        public static int version = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDataBus asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the binder is this Stub itself, so calls run directly without
            // parceling; any other binder gets a Proxy.
            return local instanceof IDataBus ? (IDataBus) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before the range check, because
            // INTERFACE_TRANSACTION lies outside the method codes.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only FIRST_CALL_TRANSACTION through FIRST_CALL_TRANSACTION + 17, the method indices
            // 0 to 17, are handled here. Any other code goes to Binder's default handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 17) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads the token the proxy wrote first and throws SecurityException when it is not
            // DESCRIPTOR, so the switch is never reached.
            data.enforceInterface(DESCRIPTOR);
            // A boxed result lets one write step after the switch serve every return type. It
            // stays null for the void method.
            Object result;
            // The index here equals the proxy's index passed to call. For example,
            // FIRST_CALL_TRANSACTION + 6 arrives as 6 and becomes closeChannel, with its two
            // strings read in order.
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    result = registerListener(data.readString(), data.readString(), listener(data));
                    break;
                case 1:
                    result = subscribe(data.readString(), data.readString(), data.readString(), listener(data));
                    break;
                case 2:
                    // Mirrors Proxy.args, where an int 1 precedes a present parcelable and 0 means
                    // none.
                    result = openChannel(data.readString(), data.readInt() != 0
                            ? SessionAttribute.CREATOR.createFromParcel(data) : null);
                    break;
                case 3:
                    result = preOpenSessionParam(data.readString(), data.readLong());
                    break;
                case 4:
                    sendDFileRate(data.readLong());
                    result = null;
                    break;
                case 5:
                    result = closeThirdChannel(data.readString());
                    break;
                case 6:
                    result = closeChannel(data.readString(), data.readString());
                    break;
                case 7:
                    result = closeFileChannel(data.readInt() != 0 ? FileChannel.CREATOR.createFromParcel(data) : null);
                    break;
                case 8:
                    result = closeNstackxChannel(data.readLong());
                    break;
                case 9:
                    result = getThroughPut(data.readLong());
                    break;
                case 10:
                    result = sendNstackxMessage(data.readLong(), message(data));
                    break;
                case 11:
                    // Read order must be the proxy's write order: long, then message, then int.
                    long channelId = data.readLong();
                    result = sendMessageWithFlags(channelId, message(data), data.readInt());
                    break;
                case 12:
                    result = setNstackxChannelLeaseTime(data.readLong());
                    break;
                case 13:
                    result = getReadyState();
                    break;
                case 14:
                    result = unbindService();
                    break;
                case 15:
                    result = closeSheerChannel(data.readLong());
                    break;
                case 16:
                    result = closeProxyChannel(data.readLong());
                    break;
                // Only index 17 can reach default, because the range check has already turned away
                // every other code.
                default:
                    result = setProxyChannelLeaseTime(data.readLong());
                    break;
            }
            // The header must come before the result, because Proxy.call consumes it with
            // readException before the result is read.
            reply.writeNoException();
            // Writes the result by its runtime type, matching the proxy's readInt, readLong or
            // readString. A null result writes nothing more.
            if (result instanceof Integer) {
                reply.writeInt((Integer) result);
            } else if (result instanceof Long) {
                reply.writeLong((Long) result);
            } else if (result instanceof String) {
                reply.writeString((String) result);
            }
            return true;
        }

        /**
         * Keeps the binder only when it resolves to an IChannelListener object in this process; a
         * null binder or any other binder gives null.
         */
        private static IChannelListener listener(Parcel data) {
            IBinder binder = data.readStrongBinder();
            IInterface local = binder == null ? null : binder.queryLocalInterface(IChannelListener.DESCRIPTOR);
            return local instanceof IChannelListener ? (IChannelListener) local : null;
        }

        /**
         * Uses the same presence convention as the attributes: int 0 means no message.
         */
        private static StubMessage message(Parcel data) {
            return data.readInt() != 0 ? StubMessage.CREATOR.createFromParcel(data) : null;
        }

        public static class Proxy implements IDataBus {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this proxy, so writing the proxy into a parcel
                // sends the service's own binder.
                return remote;
            }

            /** Sends the call; the reply is positioned at the result. The caller recycles both. */
            private Parcel call(int index, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flag 0 makes this a two-way call that blocks until the service replies.
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    // Throws any exception the service reported in the reply header, instead of
                    // letting the caller read a result.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    // The request parcel is recycled on every path, so callers must not touch data
                    // after passing it in.
                    data.recycle();
                }
                // On success the reply passes to the caller, which reads the result and must
                // recycle it.
                return reply;
            }

            /**
             * Writes the token, then each value in the given order, choosing the Parcel write by
             * runtime type. This order must match the stub's reads exactly.
             */
            private static Parcel args(Object... values) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                for (Object value : values) {
                    if (value instanceof String || value == null) {
                        data.writeString((String) value);
                    } else if (value instanceof Long) {
                        data.writeLong((Long) value);
                    } else if (value instanceof Integer) {
                        data.writeInt((Integer) value);
                    } else if (value instanceof IInterface) {
                        // Listeners travel as strong binders so the service can call back into
                        // this process.
                        data.writeStrongBinder(((IInterface) value).asBinder());
                    } else {
                        // Any other value is written as a Parcelable after the presence int 1 that
                        // the stub's readInt() != 0 expects.
                        data.writeInt(1);
                        ((android.os.Parcelable) value).writeToParcel(data, 0);
                    }
                }
                return data;
            }

            /**
             * Shared path for every int-returning method: sends the call, reads one int, and
             * recycles the reply even if readInt throws.
             */
            private int callInt(int index, Parcel data) throws RemoteException {
                Parcel reply = call(index, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int registerListener(String ownName, String peerName, IChannelListener listener)
                    throws RemoteException {
                // Own name, peer name and then the listener binder, in the order case 0 of
                // onTransact reads them.
                return callInt(0, args(ownName, peerName, listener));
            }

            @Override
            public int subscribe(String ownName, String peerName, String json, IChannelListener listener)
                    throws RemoteException {
                return callInt(1, args(ownName, peerName, json, listener));
            }

            @Override
            public long openChannel(String peerDeviceId, SessionAttribute attributes) throws RemoteException {
                Parcel reply = call(2, args(peerDeviceId, attributes));
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int preOpenSessionParam(String json, long requestId) throws RemoteException {
                // The boxed long goes out through writeLong, matching the stub's readLong for the
                // request id.
                return callInt(3, args(json, requestId));
            }

            @Override
            public void sendDFileRate(long channelId) throws RemoteException {
                // There is no result to read, but the reply returned by call still has to be
                // recycled.
                call(4, args(channelId)).recycle();
            }

            @Override
            public int closeThirdChannel(String peerDeviceId) throws RemoteException {
                return callInt(5, args(peerDeviceId));
            }

            @Override
            public int closeChannel(String myBusName, String peerDeviceId) throws RemoteException {
                return callInt(6, args(myBusName, peerDeviceId));
            }

            @Override
            public int closeFileChannel(FileChannel channel) throws RemoteException {
                return callInt(7, args(channel));
            }

            @Override
            public int closeNstackxChannel(long channelId) throws RemoteException {
                return callInt(8, args(channelId));
            }

            @Override
            public String getThroughPut(long channelId) throws RemoteException {
                Parcel reply = call(9, args(channelId));
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int sendNstackxMessage(long channelId, StubMessage message) throws RemoteException {
                return callInt(10, args(channelId, message));
            }

            @Override
            public int sendMessageWithFlags(long channelId, StubMessage message, int flags) throws RemoteException {
                // The boxed flags go last through writeInt, after the channel id and the message.
                return callInt(11, args(channelId, message, flags));
            }

            @Override
            public int setNstackxChannelLeaseTime(long channelId) throws RemoteException {
                return callInt(12, args(channelId));
            }

            @Override
            public int getReadyState() throws RemoteException {
                // An empty argument list still writes the token that the stub enforces.
                return callInt(13, args());
            }

            @Override
            public int unbindService() throws RemoteException {
                return callInt(14, args());
            }

            @Override
            public int closeSheerChannel(long channelId) throws RemoteException {
                return callInt(15, args(channelId));
            }

            @Override
            public int closeProxyChannel(long channelId) throws RemoteException {
                return callInt(16, args(channelId));
            }

            @Override
            public int setProxyChannelLeaseTime(long channelId) throws RemoteException {
                // Index 17 is the top of the range the stub accepts.
                return callInt(17, args(channelId));
            }
        }
    }
}
