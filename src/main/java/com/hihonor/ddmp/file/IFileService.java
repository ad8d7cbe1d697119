/*
 * Defines a binder interface for a remote file service, along with the two halves that carry its
 * calls between processes. A caller gets an IFileService through FileServiceStub.asInterface. In
 * the same process that returns the local object; otherwise it returns a FileServiceProxy, which
 * writes each call into a Parcel and sends it under a numeric transaction code. On the serving
 * side, a subclass of FileServiceStub receives the parcel in onTransact, reads the arguments back
 * in the same order, runs its own implementation and writes the result into the reply. Both halves
 * share the descriptor, the codes and the per-argument layout, so a change to one side's reads or
 * writes must be mirrored on the other.
 */
package com.hihonor.ddmp.file;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.hihonor.ddmp.file.entity.BatchAttachVolumeInfo;
import com.hihonor.ddmp.file.entity.CheckFileLakeAvailableInfo;
import com.hihonor.ddmp.file.entity.ClientInfo;
import com.hihonor.ddmp.file.entity.CreateFileInfo;
import com.hihonor.ddmp.file.entity.DetachVolumeInfo;
import com.hihonor.ddmp.file.entity.GetAttachablePathsInfo;
import com.hihonor.ddmp.file.entity.GetFileLakeInfo;
import com.hihonor.ddmp.file.entity.InitConfig;
import com.hihonor.ddmp.file.entity.OpenFileInfo;
import com.hihonor.ddmp.file.entity.SetPositiveStrategyInfo;
import com.hihonor.ddmp.file.entity.VisibleWhitelistInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.IntConsumer;
import java.util.stream.IntStream;

/**
 * Each method is implemented by a FileServiceStub subclass in the serving process and forwarded by
 * FileServiceProxy in the calling one. The throws clauses mark calls that can fail across the
 * process boundary.
 */
public interface IFileService extends IInterface {
    /**
     * The result may be null. Stub and proxy encode null as a count of -1, so null and an empty
     * map stay distinct after the transfer.
     */
    Map<String, String> batchAttach(BatchAttachVolumeInfo batchAttachVolumeInfo) throws RemoteException;

    int checkFileLakeAvailable(CheckFileLakeAvailableInfo checkFileLakeAvailableInfo) throws RemoteException;

    /**
     * Sent one-way by the proxy, so the caller gets back neither a result nor an exception raised
     * inside the remote implementation.
     */
    void clearPfd(int i) throws RemoteException;

    int closeCacheFile(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException;

    int createFile(ParcelFileDescriptor parcelFileDescriptor, CreateFileInfo createFileInfo) throws RemoteException;

    int createFileServer(String str) throws RemoteException;

    int detach(DetachVolumeInfo detachVolumeInfo) throws RemoteException;

    int flushCacheFile(ParcelFileDescriptor parcelFileDescriptor, ParcelFileDescriptor parcelFileDescriptor2) throws RemoteException;

    String getAlias(String str) throws RemoteException;

    /**
     * Declares no RemoteException. The proxy's version throws UnsupportedOperationException
     * instead of transacting, so this call returns a result only on a local implementation.
     */
    List<String> getAttachablePaths(String str);

    List<String> getAttachablePathsNew(GetAttachablePathsInfo getAttachablePathsInfo) throws RemoteException;

    /**
     * As with getAttachablePaths, the proxy rejects this three-string form with
     * UnsupportedOperationException. Across processes, getFileLakeNew carries the request inside a
     * GetFileLakeInfo instead.
     */
    FileLake getFileLake(String str, String str2, String str3);

    FileLake getFileLakeNew(GetFileLakeInfo getFileLakeInfo) throws RemoteException;

    List<String> getMountedList(String str) throws RemoteException;

    /**
     * Returns nothing, but unlike the one-way calls it waits for a reply. An exception thrown
     * remotely therefore reaches the caller through readException.
     */
    void initConfig(InitConfig initConfig) throws RemoteException;

    Bundle openCacheFile(OpenFileInfo openFileInfo) throws RemoteException;

    Bundle openFile(OpenFileInfo openFileInfo) throws RemoteException;

    /**
     * One-way like clearPfd: the proxy neither waits for nor reads a reply.
     */
    void registerClient(ClientInfo clientInfo) throws RemoteException;

    int removeFileServer(String str) throws RemoteException;

    int setAdditionalStrategy(SetPositiveStrategyInfo setPositiveStrategyInfo) throws RemoteException;

    int setVisibleWhitelist(VisibleWhitelistInfo visibleWhitelistInfo) throws RemoteException;

    void unregisterClient(ClientInfo clientInfo) throws RemoteException;

    public static abstract class FileServiceStub extends Binder implements IFileService {
        /**
         * Interface token written first in every request and checked by enforceInterface before
         * any argument is read. It is also the key under which the stub registers itself for
         * queryLocalInterface, and the string returned for INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.hihonor.ddmp.file.IFileService";
        /**
         * These codes are the wire contract with the remote side. The stub switches on them and
         * the proxy methods pass them to transact. A value must not change unless the remote side
         * changes with it, or calls land on the wrong method.
         */
        static final int TRANSACTION_batchAttach = 1;
        static final int TRANSACTION_checkFileLakeAvailable = 17;
        static final int TRANSACTION_clearPfd = 12;
        static final int TRANSACTION_closeCacheFile = 21;
        static final int TRANSACTION_createFile = 7;
        static final int TRANSACTION_createFileServer = 5;
        static final int TRANSACTION_detach = 2;
        static final int TRANSACTION_flushCacheFile = 20;
        static final int TRANSACTION_getAlias = 4;
        static final int TRANSACTION_getAttachablePaths = 14;
        static final int TRANSACTION_getAttachablePathsNew = 15;
        static final int TRANSACTION_getFileLake = 3;
        static final int TRANSACTION_getFileLakeNew = 13;
        static final int TRANSACTION_getMountedList = 11;
        static final int TRANSACTION_initConfig = 16;
        static final int TRANSACTION_openCacheFile = 19;
        static final int TRANSACTION_openFile = 8;
        static final int TRANSACTION_registerClient = 9;
        static final int TRANSACTION_removeFileServer = 6;
        static final int TRANSACTION_setAdditionalStrategy = 18;
        static final int TRANSACTION_setVisibleWhitelist = 22;
        static final int TRANSACTION_unregisterClient = 10;

        // Reads one key/value string pair from the reply parcel into the map per index.
        private static class ParcelReader implements IntConsumer {
            /**
             * Holds the reply parcel and the destination map. The map is null only when the count
             * read was negative, and then no index is ever fed, so accept never runs against a
             * null map.
             */
            ParcelReader(Parcel parcel, HashMap<String, String> hashMap) {
                this.p = parcel;
                m = hashMap;
            }

            @Override
            public void accept(int n) {
                // The two readString calls run left to right, taking the key first and the value
                // second, the same order ParcelWriter writes them. The index argument is ignored
                // because the parcel's own read position advances through the pairs.
                FileServiceStub.writeStringPair(m, p.readString(), p.readString());
            }

            private Parcel p;
            private HashMap<String, String> m;
        }


        /**
         * Feeds Map.forEach on the stub side. Each entry becomes two consecutive strings in the
         * reply, key then value, which is exactly what ParcelReader consumes on the proxy side.
         */
        private static class ParcelWriter implements BiConsumer<String, String> {
            ParcelWriter(Parcel p) {
                this.p = p;
            }

            @Override
            public void accept(String k, String v) {
                FileServiceStub.writeStrings(p,k,v);
            }

            private Parcel p;
        }

        /**
         * A repeated key overwrites the earlier value, so the rebuilt map can hold fewer entries
         * than the count read from the parcel. For the pairs (a,1) and (a,2) the result is {a=2}.
         */
        private static void writeStringPair(HashMap<String, String> map, String key, String value) {
            map.put(key, value);
        }

        /**
         * Writing the key before the value is part of the wire layout. Swapping them here without
         * swapping the reads in ParcelReader would invert every returned map.
         */
        private static void writeStrings(Parcel p, String k, String v) {
            p.writeString(k);
            p.writeString(v);
        }

        /**
         * In the serving process queryLocalInterface returns the stub itself, so calls go straight
         * to it with no parceling. Any other binder, including a remote one, is wrapped in a new
         * FileServiceProxy. A null binder gives null rather than a proxy.
         */
        public static IFileService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IFileService)) {
                return (IFileService) queryLocalInterface;
            }
            return new FileServiceProxy(iBinder);
        }

        public FileServiceStub() {
            // Registering under DESCRIPTOR is what lets asInterface recognise this object as local
            // when its binder is handed back within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's query for the interface name. It is
            // answered with the descriptor alone, with no token check.
            if (code != INTERFACE_TRANSACTION) {
                // These start as null and stay null when the caller sent the 0 flag for an absent
                // argument, so the implementation receives null rather than a default object.
                // Several also serve as the null fallback inside the conditional argument lists
                // below.
                VisibleWhitelistInfo visibleWhitelistInfo = null;
                SetPositiveStrategyInfo setPositiveStrategyInfo = null;
                CheckFileLakeAvailableInfo checkFileLakeAvailableInfo = null;
                InitConfig initConfig = null;
                GetAttachablePathsInfo getAttachablePathsInfo = null;
                GetFileLakeInfo getFileLakeInfo = null;
                CreateFileInfo createFileInfo = null;
                DetachVolumeInfo detachVolumeInfo = null;
                BatchAttachVolumeInfo batchAttachVolumeInfo = null;
                ParcelFileDescriptor parcelFileDescriptor = null;
                OpenFileInfo openFileInfo = null;
                ClientInfo clientInfo = null;
                switch (code) {
                    case TRANSACTION_batchAttach:
                        data.enforceInterface(DESCRIPTOR);
                        // A leading int flags whether the object follows: nonzero means the proxy
                        // wrote it with writeToParcel, zero means the proxy had null. Reading the
                        // object without checking the flag would shift every later read.
                        if (data.readInt() != 0) {
                            batchAttachVolumeInfo = BatchAttachVolumeInfo.CREATOR.createFromParcel(data);
                        }
                        Map<String, String> batchAttach = batchAttach(batchAttachVolumeInfo);
                        reply.writeNoException();
                        // A null result is sent as count -1 and an empty map as 0, which the proxy
                        // turns back into null and an empty map. A map {a=x, b=y} goes out as 2,
                        // a, x, b, y, with pair order following the map's iteration.
                        if (batchAttach == null) {
                            reply.writeInt(-1);
                        } else {
                            reply.writeInt(batchAttach.size());
                            batchAttach.forEach(new ParcelWriter(reply));
                        }
                        return true;
                    case TRANSACTION_detach:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            detachVolumeInfo = DetachVolumeInfo.CREATOR.createFromParcel(data);
                        }
                        int detach = detach(detachVolumeInfo);
                        reply.writeNoException();
                        reply.writeInt(detach);
                        return true;
                    case TRANSACTION_getFileLake:
                        data.enforceInterface(DESCRIPTOR);
                        // The three strings are read in argument order, so a sender must write
                        // them in that order. The FileLake result uses the same 1-then-object or 0
                        // convention as the other nullable results.
                        FileLake fileLake = getFileLake(data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        if (fileLake != null) {
                            reply.writeInt(1);
                            // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written
                            // as a method result. Some Parcelables, such as those holding file
                            // descriptors, use this flag to release resources once written.
                            fileLake.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getAlias:
                        data.enforceInterface(DESCRIPTOR);
                        String alias = getAlias(data.readString());
                        reply.writeNoException();
                        reply.writeString(alias);
                        return true;
                    case TRANSACTION_createFileServer:
                        data.enforceInterface(DESCRIPTOR);
                        int createFileServer = createFileServer(data.readString());
                        reply.writeNoException();
                        reply.writeInt(createFileServer);
                        return true;
                    case TRANSACTION_removeFileServer:
                        data.enforceInterface(DESCRIPTOR);
                        int removeFileServer = removeFileServer(data.readString());
                        reply.writeNoException();
                        reply.writeInt(removeFileServer);
                        return true;
                    case TRANSACTION_createFile:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates the two arguments left to right, so the descriptor's flag
                        // and body are read before the CreateFileInfo flag, matching the proxy's
                        // write order. With a null descriptor and a present info, the data holds
                        // 0, then 1 and the info, and the call receives (null, info). The
                        // unassigned createFileInfo local is simply the null fallback.
                        int createFile = createFile(data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? CreateFileInfo.CREATOR.createFromParcel(data) : createFileInfo);
                        reply.writeNoException();
                        reply.writeInt(createFile);
                        return true;
                    case TRANSACTION_openFile:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            openFileInfo = OpenFileInfo.CREATOR.createFromParcel(data);
                        }
                        Bundle openFile = openFile(openFileInfo);
                        reply.writeNoException();
                        if (openFile != null) {
                            reply.writeInt(1);
                            openFile.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_registerClient:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            clientInfo = ClientInfo.CREATOR.createFromParcel(data);
                        }
                        // registerClient arrives one-way, so no reply is written. The caller has
                        // already returned and sees neither a result nor a thrown exception.
                        registerClient(clientInfo);
                        return true;
                    case TRANSACTION_unregisterClient:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            clientInfo = ClientInfo.CREATOR.createFromParcel(data);
                        }
                        unregisterClient(clientInfo);
                        return true;
                    case TRANSACTION_getMountedList:
                        data.enforceInterface(DESCRIPTOR);
                        List<String> mountedList = getMountedList(data.readString());
                        reply.writeNoException();
                        // writeStringList encodes a null list as length -1, which
                        // createStringArrayList on the proxy side reads back as null.
                        reply.writeStringList(mountedList);
                        return true;
                    case TRANSACTION_clearPfd:
                        data.enforceInterface(DESCRIPTOR);
                        // clearPfd is one-way like registerClient: its single int argument is
                        // consumed and nothing is written to reply.
                        clearPfd(data.readInt());
                        return true;
                    case TRANSACTION_getFileLakeNew:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            getFileLakeInfo = GetFileLakeInfo.CREATOR.createFromParcel(data);
                        }
                        FileLake fileLakeNew = getFileLakeNew(getFileLakeInfo);
                        reply.writeNoException();
                        if (fileLakeNew != null) {
                            reply.writeInt(1);
                            fileLakeNew.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getAttachablePaths:
                        data.enforceInterface(DESCRIPTOR);
                        List<String> attachablePaths = getAttachablePaths(data.readString());
                        reply.writeNoException();
                        reply.writeStringList(attachablePaths);
                        return true;
                    case TRANSACTION_getAttachablePathsNew:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            getAttachablePathsInfo = GetAttachablePathsInfo.CREATOR.createFromParcel(data);
                        }
                        List<String> attachablePathsNew = getAttachablePathsNew(getAttachablePathsInfo);
                        reply.writeNoException();
                        reply.writeStringList(attachablePathsNew);
                        return true;
                    case TRANSACTION_initConfig:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            initConfig = InitConfig.CREATOR.createFromParcel(data);
                        }
                        initConfig(initConfig);
                        // initConfig returns void but is not one-way, so the no-exception header
                        // is still written. The proxy's readException consumes it and returns
                        // without reading a value.
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_checkFileLakeAvailable:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            checkFileLakeAvailableInfo = CheckFileLakeAvailableInfo.CREATOR.createFromParcel(data);
                        }
                        int checkFileLakeAvailable = checkFileLakeAvailable(checkFileLakeAvailableInfo);
                        reply.writeNoException();
                        reply.writeInt(checkFileLakeAvailable);
                        return true;
                    case TRANSACTION_setAdditionalStrategy:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            setPositiveStrategyInfo = SetPositiveStrategyInfo.CREATOR.createFromParcel(data);
                        }
                        int additionalStrategy = setAdditionalStrategy(setPositiveStrategyInfo);
                        reply.writeNoException();
                        reply.writeInt(additionalStrategy);
                        return true;
                    case TRANSACTION_openCacheFile:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            // openCacheFile reuses the openFileInfo local declared for openFile.
                            // Each onTransact call handles exactly one code, so the two cases
                            // never share a value.
                            openFileInfo = OpenFileInfo.CREATOR.createFromParcel(data);
                        }
                        Bundle openCacheFile = openCacheFile(openFileInfo);
                        reply.writeNoException();
                        if (openCacheFile != null) {
                            reply.writeInt(1);
                            openCacheFile.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_flushCacheFile:
                        data.enforceInterface(DESCRIPTOR);
                        // Both descriptors are read in argument order, each behind its own flag.
                        // If the first is present and the second absent, the data carries 1,
                        // descriptor, 0, and the call gets (descriptor, null). Here
                        // parcelFileDescriptor is still null and serves only as the fallback.
                        int flushCacheFile = flushCacheFile(data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : parcelFileDescriptor);
                        reply.writeNoException();
                        reply.writeInt(flushCacheFile);
                        return true;
                    case TRANSACTION_closeCacheFile:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            parcelFileDescriptor = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                        }
                        int closeCacheFile = closeCacheFile(parcelFileDescriptor);
                        reply.writeNoException();
                        reply.writeInt(closeCacheFile);
                        return true;
                    case TRANSACTION_setVisibleWhitelist:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            visibleWhitelistInfo = VisibleWhitelistInfo.CREATOR.createFromParcel(data);
                        }
                        int visibleWhitelist = setVisibleWhitelist(visibleWhitelistInfo);
                        reply.writeNoException();
                        reply.writeInt(visibleWhitelist);
                        return true;
                    default:
                        // Codes outside this list go to Binder.onTransact, which handles the
                        // framework's own codes and returns false for any other, so the caller
                        // sees the call as unhandled.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Sets the process-wide fallback that every FileServiceProxy uses when transact returns
         * false. It can be set only once: a second call throws even with the same object. A null
         * argument is refused with false and leaves the field unset.
         */
        public static boolean setDefaultImpl(IFileService iFileService) {
            if (FileServiceProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iFileService == null) {
                return false;
            } else {
                FileServiceProxy.defaultImpl = iFileService;
                return true;
            }
        }

        /**
         * Returns null until setDefaultImpl succeeds. Each proxy method checks for null before
         * delegating.
         */
        public static IFileService getDefaultImpl() {
            return FileServiceProxy.defaultImpl;
        }

        public static final class FileServiceProxy implements IFileService {
            /**
             * Public and static, so it is shared by all proxies and can also be assigned directly,
             * without going through setDefaultImpl's once-only check.
             */
            public static IFileService defaultImpl;
            /**
             * Binder of the serving object. asBinder returns it, so passing it to asInterface in
             * another process wraps it in a new proxy, while in the serving process it yields the
             * stub itself.
             */
            public final IBinder remote;

            public FileServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final int detach(DetachVolumeInfo detachVolumeInfo) throws RemoteException {
                // Every two-way proxy method follows this shape. It uses one parcel for the
                // request and one for the reply, writes the interface token first and puts each
                // object argument behind a 1 or 0 flag. It then calls transact with flags 0, so
                // the thread waits for the reply. Both parcels are recycled in finally, after the
                // return value has been read from the reply.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    if (detachVolumeInfo != null) {
                        obtain.writeInt(1);
                        detachVolumeInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default implementation is set, the call goes to that
                    // default with the original arguments; otherwise the reply is read as usual.
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_detach, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        return FileServiceStub.getDefaultImpl().detach(detachVolumeInfo);
                    }
                    // readException rethrows any exception the stub recorded and consumes the
                    // no-exception header written by writeNoException, so the result int follows
                    // directly.
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final Map<String, String> batchAttach(BatchAttachVolumeInfo batchAttachVolumeInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    if (batchAttachVolumeInfo != null) {
                        obtain.writeInt(1);
                        batchAttachVolumeInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // The test is the inverse of the other methods' but makes the same choice: the
                    // reply is read when the call was handled, or when there is no default to fall
                    // back on.
                    if (this.remote.transact(FileServiceStub.TRANSACTION_batchAttach, obtain, obtain2, 0) || FileServiceStub.getDefaultImpl() == null) {
                        obtain2.readException();
                        int readInt = obtain2.readInt();
                        HashMap<String, String> map = null;
                        // The count decides the shape of the result: -1 gives null, 0 gives an
                        // empty map, and 2 gives a map filled from four strings.
                        // IntStream.range(0, n) is empty for any n of zero or less, so a negative
                        // count never reaches ParcelReader with the null map.
                        if (readInt >= 0) {
                            map = new HashMap<>();
                        }
                        IntStream.range(0, readInt).forEach(new ParcelReader(obtain2, map));
                        return map;
                    }
                    return FileServiceStub.getDefaultImpl().batchAttach(batchAttachVolumeInfo);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final FileLake getFileLake(String str, String str2, String str3) {
                // Throws at once without touching the binder, so this three-string lookup cannot
                // be reached from another process through the proxy, even though the stub still
                // dispatches its code.
                throw new UnsupportedOperationException("getFileLakeByTypeAndPath not implement.");
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final String getAlias(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    // A null string is written as a null marker and arrives at the stub's
                    // readString as null.
                    obtain.writeString(str);
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_getAlias, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        return FileServiceStub.getDefaultImpl().getAlias(str);
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final int createFileServer(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    obtain.writeString(str);
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_createFileServer, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        return FileServiceStub.getDefaultImpl().createFileServer(str);
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final int removeFileServer(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    obtain.writeString(str);
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_removeFileServer, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        return FileServiceStub.getDefaultImpl().removeFileServer(str);
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final int createFile(ParcelFileDescriptor parcelFileDescriptor, CreateFileInfo createFileInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    if (parcelFileDescriptor != null) {
                        // The descriptor is written before the info, each behind its own flag. The
                        // stub's argument list reads them in this same order.
                        obtain.writeInt(1);
                        parcelFileDescriptor.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (createFileInfo != null) {
                        obtain.writeInt(1);
                        createFileInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_createFile, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        return FileServiceStub.getDefaultImpl().createFile(parcelFileDescriptor, createFileInfo);
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final Bundle openFile(OpenFileInfo openFileInfo) throws RemoteException {
                Bundle bundle;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    if (openFileInfo != null) {
                        obtain.writeInt(1);
                        openFileInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_openFile, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        return FileServiceStub.getDefaultImpl().openFile(openFileInfo);
                    }
                    obtain2.readException();
                    // A 0 flag means the stub's openFile returned null. Otherwise the Bundle is
                    // rebuilt from the reply with Bundle.CREATOR.
                    if (obtain2.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(obtain2);
                    } else {
                        bundle = null;
                    }
                    return bundle;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final void registerClient(ClientInfo clientInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    if (clientInfo != null) {
                        obtain.writeInt(1);
                        clientInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // FLAG_ONEWAY sends the request without waiting, so no reply parcel is
                    // obtained and nothing is read back. A failure inside the remote
                    // registerClient is not reported to this caller.
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_registerClient, obtain, null, IBinder.FLAG_ONEWAY) && FileServiceStub.getDefaultImpl() != null) {
                        FileServiceStub.getDefaultImpl().registerClient(clientInfo);
                    }
                } finally {
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final void unregisterClient(ClientInfo clientInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    if (clientInfo != null) {
                        obtain.writeInt(1);
                        clientInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Mirrors registerClient: one-way, no reply, and the same 0 flag for a missing
                    // ClientInfo.
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_unregisterClient, obtain, null, IBinder.FLAG_ONEWAY) && FileServiceStub.getDefaultImpl() != null) {
                        FileServiceStub.getDefaultImpl().unregisterClient(clientInfo);
                    }
                } finally {
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final List<String> getMountedList(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    obtain.writeString(str);
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_getMountedList, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        return FileServiceStub.getDefaultImpl().getMountedList(str);
                    }
                    obtain2.readException();
                    // createStringArrayList returns null when the stub wrote a null list, and a
                    // new list otherwise.
                    return obtain2.createStringArrayList();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final void clearPfd(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    obtain.writeInt(i);
                    // The int goes out one-way. The stub reads it as its only argument and writes
                    // nothing back.
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_clearPfd, obtain, null, IBinder.FLAG_ONEWAY) && FileServiceStub.getDefaultImpl() != null) {
                        FileServiceStub.getDefaultImpl().clearPfd(i);
                    }
                } finally {
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final FileLake getFileLakeNew(GetFileLakeInfo getFileLakeInfo) throws RemoteException {
                FileLake fileLake;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    if (getFileLakeInfo != null) {
                        obtain.writeInt(1);
                        getFileLakeInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_getFileLakeNew, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        return FileServiceStub.getDefaultImpl().getFileLakeNew(getFileLakeInfo);
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        // The FileLake comes back through its own CREATOR, so its reads must match
                        // what FileLake.writeToParcel writes on the stub side.
                        fileLake = FileLake.CREATOR.createFromParcel(obtain2);
                    } else {
                        fileLake = null;
                    }
                    return fileLake;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final List<String> getAttachablePaths(String str) {
                // Rejected locally like getFileLake. getAttachablePathsNew below is the form this
                // proxy forwards.
                throw new UnsupportedOperationException("getAttachablePaths not implement");
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final List<String> getAttachablePathsNew(GetAttachablePathsInfo getAttachablePathsInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    if (getAttachablePathsInfo != null) {
                        obtain.writeInt(1);
                        getAttachablePathsInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_getAttachablePathsNew, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        return FileServiceStub.getDefaultImpl().getAttachablePathsNew(getAttachablePathsInfo);
                    }
                    obtain2.readException();
                    return obtain2.createStringArrayList();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final void initConfig(InitConfig initConfig) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    if (initConfig != null) {
                        obtain.writeInt(1);
                        initConfig.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // With no result to return, the call is handed to the default implementation
                    // and the method returns. Otherwise readException is the only read, surfacing
                    // any exception from the remote initConfig.
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_initConfig, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        FileServiceStub.getDefaultImpl().initConfig(initConfig);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final int checkFileLakeAvailable(CheckFileLakeAvailableInfo checkFileLakeAvailableInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    if (checkFileLakeAvailableInfo != null) {
                        obtain.writeInt(1);
                        checkFileLakeAvailableInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_checkFileLakeAvailable, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        // The int result is passed through exactly as the remote implementation
                        // returned it; this layer gives its value no meaning.
                        return FileServiceStub.getDefaultImpl().checkFileLakeAvailable(checkFileLakeAvailableInfo);
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final int setAdditionalStrategy(SetPositiveStrategyInfo setPositiveStrategyInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    if (setPositiveStrategyInfo != null) {
                        obtain.writeInt(1);
                        setPositiveStrategyInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // The parameter type is SetPositiveStrategyInfo, and the stub reads that same
                    // type for this code, so both sides must keep that class in step.
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_setAdditionalStrategy, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        return FileServiceStub.getDefaultImpl().setAdditionalStrategy(setPositiveStrategyInfo);
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final Bundle openCacheFile(OpenFileInfo openFileInfo) throws RemoteException {
                Bundle bundle;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    if (openFileInfo != null) {
                        obtain.writeInt(1);
                        openFileInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_openCacheFile, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        return FileServiceStub.getDefaultImpl().openCacheFile(openFileInfo);
                    }
                    obtain2.readException();
                    // Same nullable-Bundle convention as openFile: 0 for null, otherwise 1
                    // followed by the Bundle.
                    if (obtain2.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(obtain2);
                    } else {
                        bundle = null;
                    }
                    return bundle;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final int flushCacheFile(ParcelFileDescriptor parcelFileDescriptor, ParcelFileDescriptor parcelFileDescriptor2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    // The first descriptor always precedes the second, and the stub reads them by
                    // position. Swapping these two blocks would swap the arguments on the remote
                    // side.
                    if (parcelFileDescriptor != null) {
                        obtain.writeInt(1);
                        parcelFileDescriptor.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (parcelFileDescriptor2 != null) {
                        obtain.writeInt(1);
                        parcelFileDescriptor2.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_flushCacheFile, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        return FileServiceStub.getDefaultImpl().flushCacheFile(parcelFileDescriptor, parcelFileDescriptor2);
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final int closeCacheFile(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    // A null descriptor is sent as a lone 0 and reaches the stub's closeCacheFile
                    // as null.
                    if (parcelFileDescriptor != null) {
                        obtain.writeInt(1);
                        parcelFileDescriptor.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_closeCacheFile, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        return FileServiceStub.getDefaultImpl().closeCacheFile(parcelFileDescriptor);
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.ddmp.file.IFileService
            public final int setVisibleWhitelist(VisibleWhitelistInfo visibleWhitelistInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(FileServiceStub.DESCRIPTOR);
                    if (visibleWhitelistInfo != null) {
                        obtain.writeInt(1);
                        visibleWhitelistInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Uses code 22, the highest in the table. A new method needs a code that no
                    // entry above uses, on both sides.
                    if (!this.remote.transact(FileServiceStub.TRANSACTION_setVisibleWhitelist, obtain, obtain2, 0) && FileServiceStub.getDefaultImpl() != null) {
                        return FileServiceStub.getDefaultImpl().setVisibleWhitelist(visibleWhitelistInfo);
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
