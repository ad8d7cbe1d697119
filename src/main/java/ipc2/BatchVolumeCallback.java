/*
 * Binder interface for attach-result callbacks. Stub decodes incoming transactions and dispatches
 * them to the abstract methods a subclass implements, and Proxy encodes the same calls into
 * Parcels and sends them to a remote binder. Both sides must write and read fields in the same
 * order: the interface token, then an entry count with a key and value per entry, then any
 * trailing fields. asInterface returns the local object when the binder is in this process and a
 * Proxy otherwise.
 */
package ipc2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.ddmp.file.FileLake;
import com.hihonor.ddmp.file.ParcelReader;
import com.hihonor.ddmp.file.entity.EventCode;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

public interface BatchVolumeCallback extends IInterface {
    /**
     * IBatchVolumeCallback 抽象类
     */
    abstract class Stub extends Binder implements BatchVolumeCallback {

        private static final java.lang.String DESCRIPTOR = "com.hihonor.ddmp.file.callback.IBatchVolumeCallback";  //用于唯一标识service
        public static final int TRANSACT_FAILED = 0;
        /**
         * Each method has its own code: onLakesChanged is FIRST_CALL_TRANSACTION, onVolumeBatch is
         * +1 and onEvent is +2. Proxy and Stub must agree on these, or calls reach the wrong
         * handler.
         */
        private static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_onLakesChanged = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_onVolumeBatch = IBinder.FIRST_CALL_TRANSACTION + 1;
        /**
         * 构造函数，在此方法中调用attachInterface()方法
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 接着在客户端asInterface()将对应binder包装成具备跨进程功能的Proxy对象
         */
        public static BatchVolumeCallback asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR); //如果在同一进程，则直接是具体service的实例，不会经过transact
            if (((iin != null) && (iin instanceof BatchVolumeCallback))) { //同进程直接返回当前service即可，无需经过跨进程
                return ((BatchVolumeCallback) iin);
            }
            return new Proxy(obj);//非同进程需要返回中转站Proxy
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the interface-descriptor query that Binder uses to identify this
                // interface.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_onLakesChanged:
                    // enforceInterface checks the token the Proxy wrote first; a mismatch throws
                    // before any field is read.
                    data.enforceInterface(descriptor);

                    final int readInt = data.readInt();// 读取元素个数
                    // A count of -1 (written for a null map) gives a null map. IntStream.range(0,
                    // -1) is empty, so onLakesChanged receives null; for a count of 2, two
                    // key/lake pairs are read into the map.
                    final HashMap lakes = readInt >= 0 ? new HashMap() : null;
                    IntStream.range(0, readInt).forEach(new ParcelMapReader(data, lakes));
                    this.onLakesChanged(lakes);
                    reply.writeNoException();
                    return true;
                // The filter string comes after the entries, matching Proxy.onVolumeBatch.
                case TRANSACTION_onVolumeBatch:
                    data.enforceInterface(descriptor);
                    final int i0 = data.readInt();
                    final HashMap volumes2 = i0 >= 0 ? new HashMap() : null;
                    IntStream.range(0, i0).forEach(new ParcelReader(data, volumes2,1));
                    String filter = data.readString();
                    this.onVolumeBatch(filter, volumes2);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onEvent:
                    data.enforceInterface(descriptor);
                    // A leading flag of 0 means no EventCode was sent, so the handler receives
                    // null; any other flag is followed by the EventCode's fields.
                    EventCode varEventCode = data.readInt() != 0 ? EventCode.CREATOR.createFromParcel(data) : null;
                    String pkgName = data.readString();
                    this.onEvent(varEventCode, pkgName);
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * 客户端代理类，由asInterface()创建，通过transact()跨进程调用服务端
         */
        public static final class Proxy implements BatchVolumeCallback {
            public final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void onLakesChanged(java.util.Map<String, FileLake> lakes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null map is sent as count -1, which the Stub turns back into a null map.
                    if ((lakes == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(lakes.size());
                        lakes.forEach(new com.hihonor.ddmp.file.ParcelWriter(1,_data));
                    }
                    // Flag 0 makes this a synchronous call that blocks until the remote side has
                    // written _reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onLakesChanged, _data,
                            _reply, 0);
                    if (!_status) {
                        int failed = Stub.TRANSACT_FAILED;
                    }
                    // Rethrows, on this side, any exception the remote handler recorded in the
                    // reply.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onVolumeBatch(String varFullPathList, HashMap map) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Each entry is written as a key, a presence flag and an ErrorCode; the
                    // path-list string follows all entries, the order the Stub reads back.
                    _data.writeInt(map.size());
                    map.forEach(new ParcelWriter(0,_data));
                    _data.writeString(varFullPathList);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onVolumeBatch, _data,
                            _reply, 0);
                    if (!_status) {
                        int failed = Stub.TRANSACT_FAILED;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onEvent(EventCode code, String pkgName) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();//用于将定义好的类传到对端
                Parcel _reply = Parcel.obtain();//数据接收，recycle()会在finally中被调用
                try {
                    //写入数据，即客户端要写入的数据
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 presence flag mirrors the Stub, which reads the EventCode only when
                    // the flag is non-zero.
                    if ((code != null)) {
                        _data.writeInt(1);
                        code.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(pkgName);
                    //通过Binder调用服务端的TRANSACTION_onEvent处理数据，将结果存放到_reply中
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onEvent, _data, _reply, 0);
                    if (!_status) {
                        int failed = Stub.TRANSACT_FAILED;
                    }
                    _reply.readException();//如有异常则抛出
                } finally {
                    //释放Parcel
                    _reply.recycle();
                    _data.recycle();
                }
            }

            }
        }
    // 批量卷变化回调，map的key为路径，value为错误码
    void onVolumeBatch(String s, java.util.HashMap hashMap) throws RemoteException;
    // 批量文件湖变化回调，value为文件湖对象
    void onLakesChanged(Map<String, FileLake> lakes) throws RemoteException;
    // 事件回调
    void onEvent(EventCode code, String pkgName) throws RemoteException;


}
