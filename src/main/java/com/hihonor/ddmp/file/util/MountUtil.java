/*
 * Sends mount, bind-mount, unmount, FUSE-abort and read-ahead requests to the vold storage daemon.
 * Each public entry point logs a masked path, then compares MAGIC_SDK_INT against a threshold.
 * Below it, a Reflect variant finds the vold binder by reflection and sends a hand-built Parcel
 * transaction; otherwise the framework mount manager is called directly. Failures become an
 * ErrorCode, most are passed to reportFileFault, and the numeric code is returned, with 0 (or a
 * descriptor, for mountFuse) meaning success. The transaction codes are mutable statics that
 * getVoldService may rewrite before any transaction goes out.
 */
package com.hihonor.ddmp.file.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import com.hihonor.android.os.Build;
import com.hihonor.android.os.HwMountManagerEx;
import com.hihonor.ddmp.dfx.DFXReporter;
import com.hihonor.ddmp.dfx.FileFaultInfo;
import com.hihonor.ddmp.file.entity.ErrorCode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

public class MountUtil {

    /**
     * Returned as the failure value by both configReadAheadSize paths. mountBindReflect also
     * compares indexOf against it, since -1 means "not found".
     */
    private static final int ERROR = -1;

    private static final String FRAMEWORK_MANAGER_EX_CLASS_NAME = "com.hihonor.android.os.HwMountManagerEx";

    private static final String GET_SERVICE_METHOD_NAME = "getService";

    private static final String GET_VOLD_SERVICE_METHOD_NAME = "getVoldService";

    /**
     * This text is searched for in an exception's string on the reflection path, while the code 2
     * below is compared against the manager's return value on the direct path. Both lead to
     * ErrorCode.LOCAL_PATH_NOT_EXIST.
     */
    private static final String LOCAL_PATH_NOT_EXIST_EXCEPTION = "android.os.ServiceSpecificException:  (code 2)";

    private static final int LOCAL_PATH_NOT_EXIST_EXCEPTION_CODE = 2;

    private static final String SERVICE_MANAGER_CLASS_NAME = "android.os.ServiceManager";

    private static final String TAG = "MountUtil";

    private static final String VOLD_INTERFACE_NAME = "android.os.IVold";

    private static final String VOLD_SERVICE_NAME = "vold";

    /**
     * The binder transaction codes for the five vold calls are non-final because
     * initTransactionCodeForUVersion overwrites all of them when SDK_INT is above 33. Each Reflect
     * method reads its code only after getVoldService has run, so any rewrite lands before the
     * transact call.
     */
    private static int VOLD_CONFIG_DFS_READ_AHEAD_SIZE_TRANSACTION_CODE = 118;

    private static int VOLD_MOUNT_DFS_FUSE_TRANSACTION_CODE = 115;

    private static int VOLD_MOUNT_DFS_TRANSACTION_CODE = 116;

    private static int VOLD_UMOUNT_DFS_FUSE_TRANSACTION_CODE = 119;

    private static int VOLD_UMOUNT_DFS_TRANSACTION_CODE = 117;

    private MountUtil() {
    }

    /**
     * abort fuse connection
     *
     * @param path path
     * @return ret code
     */
    public static int abortFuseConnection(final String path) {
        // Only the back half of the path reaches the log, after a row of asterisks.
        DfsLog.d(TAG, "abortFuseConnection: path(" + StringUtils.getPriHalfPrint(path) + ")");

        // This entry point switches at 39, while the other four switch at 38.
        if (Build.VERSION.MAGIC_SDK_INT < 39) {
            return abortFuseConnectionReflect(path);
        }

        int ret = HwMountManagerEx.abortFuseConnection(path);
        // Any nonzero manager status is logged, reported, and replaced by the UMOUNT_ERROR code,
        // so the raw status never reaches the caller.
        if (ret != 0) {
            DfsLog.e(TAG, "abortFuseConnection Exception: " + ret);
            final ErrorCode err = ErrorCode.UMOUNT_ERROR;
            reportFileFault(err);
            ret = err.getErrorCode();
        }
        return ret;
    }

    private static int abortFuseConnectionReflect(final String path) {
        // The missing-service case returns before any Parcel is obtained, so nothing needs
        // recycling on that path.
        final Optional<IBinder> service = getVoldService();
        if (!service.isPresent()) {
            DfsLog.e(TAG, "abortFuseConnection: fail to find service");
            final ErrorCode err = ErrorCode.VOLD_IS_NULL;
            reportFileFault(err);
            return err.getErrorCode();
        }

        // Both parcels come from the pool, and finally recycles them on every path, including the
        // return inside catch.
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            // The interface token must be written first, with the arguments after it in the order
            // vold reads them; here that is just the path.
            data.writeInterfaceToken(VOLD_INTERFACE_NAME);
            data.writeString(path);
            // Flags 0 makes this a blocking call that waits for the reply. readException then
            // rethrows any error vold reported, which sends control to the catch.
            service.get().transact(VOLD_UMOUNT_DFS_FUSE_TRANSACTION_CODE, data, reply, 0);
            reply.readException();
        } catch (Exception e) {
            DfsLog.e(TAG, "abortFuseConnection Exception: " + e);
            final ErrorCode err = ErrorCode.UMOUNT_ERROR;
            reportFileFault(err);
            return err.getErrorCode();
        } finally {
            data.recycle();
            reply.recycle();
        }
        return 0;
    }

    /**
     * config read ahead size
     *
     * @param path  path
     * @param value read ahead value
     * @return ret code
     */
    public static int configReadAheadSize(final String path, final long value) {
        DfsLog.d(TAG, "configReadAheadSize: path("
            + StringUtils.getPriHalfPrint(path) + "), size(" + value + ").");
        // Below 38 the reflected transaction is used; otherwise the manager's
        // configFuseReadAheadSize handles the request.
        if (Build.VERSION.MAGIC_SDK_INT < 38) {
            return configReadAheadSizeReflect(path, value);
        }

        final int ret = HwMountManagerEx.configFuseReadAheadSize(path, value);
        // A nonzero status becomes ERROR (-1) with no reportFileFault call, unlike the mount and
        // unmount entry points.
        if (ret != 0) {
            DfsLog.e(TAG, "configReadAheadSize Exception: " + ret);
            return ERROR;
        }
        return ret;
    }

    private static int configReadAheadSizeReflect(final String path, final long value) {
        final Optional<IBinder> service = getVoldService();
        if (!service.isPresent()) {
            DfsLog.e(TAG, "configReadAheadSize: fail to find service");
            reportFileFault(ErrorCode.VOLD_IS_NULL);
            return ERROR;
        }

        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(VOLD_INTERFACE_NAME);
            data.writeString(path);
            // The read-ahead value follows the path as a long; a different order or width would
            // make vold read the wrong fields.
            data.writeLong(value);
            service.get().transact(VOLD_CONFIG_DFS_READ_AHEAD_SIZE_TRANSACTION_CODE, data, reply, 0);
            reply.readException();
        } catch (Exception e) {
            DfsLog.e(TAG, "configReadAheadSize Exception: " + e);
            return ERROR;
        } finally {
            data.recycle();
            reply.recycle();
        }
        return 0;
    }

    /**
     * Resolves the framework mount manager class by name at runtime. A ClassNotFoundException is
     * logged and becomes an empty Optional rather than propagating.
     */
    private static Optional<Class<?>> getFrameworkClass() {
        Class<?> ret;
        try {
            ret = Class.forName(FRAMEWORK_MANAGER_EX_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            DfsLog.e(TAG, "getFrameworkClass: ClassNotFoundException");
            return Optional.empty();
        }

        return Optional.of(ret);
    }

    private static Optional<IBinder> getVoldFromManager() {
        IBinder ret = null;
        try {
            final Class<?> managerClass = Class.forName(SERVICE_MANAGER_CLASS_NAME);
            final Method method = managerClass.getMethod(GET_SERVICE_METHOD_NAME, String.class);
            for (int i = 1; i < 5; i++) {
                final Object obj = method.invoke(null, VOLD_SERVICE_NAME);
                if (obj instanceof IBinder) {
                    ret = (IBinder) obj;
                    break;
                }
                SystemClock.sleep(1000L);
            }
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            DfsLog.e(TAG, "getVoldFromManager: fail to reflect vold service from ServiceManager, reason: "
                + e.getMessage());
        }
        if (ret == null) {
            DfsLog.e(TAG, "getVoldFromManager: fail to find vold from ServiceManager");
            return Optional.empty();
        }
        return Optional.of(ret);
    }

    /**
     * Finds the vold binder by reflectively calling the manager's static getVoldService, first
     * switching the transaction codes when SDK_INT is above 33. A missing class or method, an
     * invocation failure, or a null result all give an empty Optional, which every Reflect caller
     * reports as VOLD_IS_NULL.
     */
    private static Optional<IBinder> getVoldService() {
        try {
            if (android.os.Build.VERSION.SDK_INT > 33) {
                initTransactionCodeForUVersion();
            }
            final Optional<Method> method = getVoldServiceMethod();
            if (!method.isPresent()) {
                DfsLog.e(TAG, "getVoldService: fail to find method");
                return Optional.empty();
            }

            // getVoldService is static, so no receiver is passed to invoke.
            final Object obj = method.get().invoke(null);
            if (obj == null) {
                DfsLog.e(TAG, "getVoldService: object null");
                return Optional.empty();
            }
            return Optional.of((IBinder) obj);
        } catch (IllegalAccessException | InvocationTargetException e) {
            DfsLog.e(TAG, "getVoldService: error (" + e.getMessage() + ")");
            return Optional.empty();
        }
    }

    /**
     * The varargs parameter types pick the getVoldService overload; called with none, as here, the
     * no-argument method is looked up.
     */
    private static Optional<Method> getVoldServiceMethod(final Class<?>... paramClass) {
        final Optional<Class<?>> ownerClass = getFrameworkClass();
        Method method = null;
        if (!ownerClass.isPresent()) {
            DfsLog.e(TAG, "getVoldServiceMethod: class is null");
            return Optional.empty();
        }
        try {
            method = ownerClass.get().getMethod(GET_VOLD_SERVICE_METHOD_NAME, paramClass);
        } catch (NoSuchMethodException e) {
            DfsLog.i(TAG, "getVoldServiceMethod: getMethod(getVoldService) NoSuchMethodException");
            return Optional.empty();
        }
        return Optional.of(method);
    }

    /**
     * Init transaction code for version U.
     */
    private static void initTransactionCodeForUVersion() {
        // Each code drops by exactly four, for example 115 to 111 for the FUSE mount and 119 to
        // 115 for the FUSE unmount. The same values are written each time this runs.
        VOLD_MOUNT_DFS_FUSE_TRANSACTION_CODE = 111;
        VOLD_MOUNT_DFS_TRANSACTION_CODE = 112;
        VOLD_UMOUNT_DFS_TRANSACTION_CODE = 113;
        VOLD_CONFIG_DFS_READ_AHEAD_SIZE_TRANSACTION_CODE = 114;
        VOLD_UMOUNT_DFS_FUSE_TRANSACTION_CODE = 115;
    }

    /**
     * mount bind
     *
     * @param src    src path
     * @param target target path
     * @param flags  flags
     * @return ret code
     */
    public static int mountBind(final String src, final String target, final long flags) {
        // Both the source and target paths are masked before logging.
        DfsLog.d(TAG, "mountBind: source("
            + StringUtils.getPriHalfPrint(src) + "), target(" + StringUtils.getPriHalfPrint(target)
            + "), flags(" + flags + ").");

        if (Build.VERSION.MAGIC_SDK_INT < 38) {
            return mountBindReflect(src, target, flags);
        }

        // Zero returns straight away; any other status is turned into an ErrorCode below.
        final int ret = HwMountManagerEx.mountBind(src, target, flags);
        if (ret == 0) {
            return ret;
        }
        DfsLog.e(TAG, "mountBind Exception: " + ret);
        ErrorCode err;
        // A status of 2 maps to LOCAL_PATH_NOT_EXIST and any other nonzero status to
        // MOUNT_BIND_ERROR. Either one is reported before its code is returned.
        if (ret == LOCAL_PATH_NOT_EXIST_EXCEPTION_CODE) {
            err = ErrorCode.LOCAL_PATH_NOT_EXIST;
        } else {
            err = ErrorCode.MOUNT_BIND_ERROR;
        }

        reportFileFault(err);
        return err.getErrorCode();
    }

    private static int mountBindReflect(final String src, final String target, final long flags) {
        final Optional<IBinder> service = getVoldService();
        if (!service.isPresent()) {
            DfsLog.e(TAG, "mountBind: fail to find service");
            final ErrorCode err = ErrorCode.VOLD_IS_NULL;
            reportFileFault(err);
            return err.getErrorCode();
        }

        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(VOLD_INTERFACE_NAME);
            // The arguments go in the order source, target, then flags as a long, matching what
            // vold reads after the token.
            data.writeString(src);
            data.writeString(target);
            data.writeLong(flags);
            service.get().transact(VOLD_MOUNT_DFS_TRANSACTION_CODE, data, reply, 0);
            reply.readException();
        } catch (Exception e) {
            DfsLog.e(TAG, "mountBind Exception: " + e);

            ErrorCode err;
            // indexOf returns -1, equal to ERROR, when the marker is absent. So an exception whose
            // toString contains the "(code 2)" marker text maps to LOCAL_PATH_NOT_EXIST, and every
            // other exception maps to MOUNT_BIND_ERROR.
            if (e.toString().indexOf(LOCAL_PATH_NOT_EXIST_EXCEPTION, 0) != ERROR) {
                err = ErrorCode.LOCAL_PATH_NOT_EXIST;
            } else {
                err = ErrorCode.MOUNT_BIND_ERROR;
            }
            reportFileFault(err);

            return err.getErrorCode();
        } finally {
            data.recycle();
            reply.recycle();
        }
        return 0;
    }

    /**
     * mount FUSE
     *
     * @param path  path
     * @param flags flags
     * @param data  data
     * @return fd(succeeded), error code(failed)
     */
    public static int mountFuse(final String path, final long flags, final String data) {
        // The data string is logged unmasked, unlike the path.
        DfsLog.d(TAG, "mountFuse: path("
            + StringUtils.getPriHalfPrint(path) + "),flags(" + flags + "),data(" + data + ")");

        if (Build.VERSION.MAGIC_SDK_INT < 38) {
            return mountFuseReflect(path, flags, data);
        }

        // The manager returns a ParcelFileDescriptor, or null on failure, and mountFuseInner turns
        // it into an int.
        final ParcelFileDescriptor fd = HwMountManagerEx.mountFuse(path, flags, data);
        return mountFuseInner(fd);
    }

    /**
     * detachFd hands the raw descriptor to the caller, who then owns it and must close it, because
     * the ParcelFileDescriptor no longer will. A null descriptor is reported and returned as the
     * negated MOUNT_FUSE_ERROR code. This sign flip is how mountFuse, unlike the other entry
     * points, separates failure from a descriptor.
     */
    private static int mountFuseInner(final ParcelFileDescriptor fd) {
        if (fd != null) {
            return fd.detachFd();
        } else {
            DfsLog.e(TAG, "mountFuse: invalid fd");
            final ErrorCode err = ErrorCode.MOUNT_FUSE_ERROR;
            reportFileFault(err);
            return -err.getErrorCode();
        }
    }

    private static int mountFuseReflect(final String path, final long flags, final String data) {
        final Optional<IBinder> service = getVoldService();
        if (!service.isPresent()) {
            DfsLog.e(TAG, "mountFuse: fail to find service");
            final ErrorCode err = ErrorCode.VOLD_IS_NULL;
            reportFileFault(err);
            // The code is negated here too, matching mountFuseInner's failure convention.
            return -err.getErrorCode();
        }
        // It is assigned only in the catch, because the success path returns from inside try.
        int ret;

        final Parcel post = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            post.writeInterfaceToken(VOLD_INTERFACE_NAME);
            post.writeString(path);
            post.writeLong(flags);
            // The arguments go in the order path, flags, then the data string, after the interface
            // token.
            post.writeString(data);
            service.get().transact(VOLD_MOUNT_DFS_FUSE_TRANSACTION_CODE, post, reply, 0);
            reply.readException();

            // After the exception header the reply carries a typed ParcelFileDescriptor.
            // readTypedObject yields null if none was written, and mountFuseInner then reports
            // MOUNT_FUSE_ERROR.
            final ParcelFileDescriptor fd = reply.readTypedObject(ParcelFileDescriptor.CREATOR);
            return mountFuseInner(fd);
        } catch (Exception e) {
            // Any exception ends in the negated MOUNT_FUSE_ERROR code returned below, once finally
            // has recycled both parcels.
            ret = ErrorCode.MOUNT_FUSE_ERROR.getErrorCode();
        } finally {
            post.recycle();
            reply.recycle();
        }
        return -ret;
    }

    /**
     * Builds one fault record from the error code plus fixed service and SDK version strings, then
     * hands it to the DFX reporter.
     */
    private static void reportFileFault(final ErrorCode errorCode) {
        final FileFaultInfo fileFaultInfo = new FileFaultInfo.Builder()
            .setErrorCode(errorCode.getErrorCode())
            .setServiceVersion("1400000001")
            .setSdkVersion("33")
            .build();
        DFXReporter.reportSingleFileOperationFault(fileFaultInfo);
    }

    /**
     * umount
     *
     * @param path  path
     * @param flags flags
     * @return ret code
     */
    public static int umount(final String path, final int flags) {
        DfsLog.d(TAG, "umount: path(" + StringUtils.getPriHalfPrint(path)
            + "), flags(" + flags + ").");

        // The same 38 threshold as mountBind decides between the reflected and direct paths.
        if (Build.VERSION.MAGIC_SDK_INT < 38) {
            return umountReflect(path, flags);
        }

        // A nonzero status is logged, reported, and replaced by UMOUNT_ERROR's code.
        int ret = HwMountManagerEx.umount(path, flags);
        if (ret != 0) {
            DfsLog.e(TAG, "umount Exception: " + ret);
            final ErrorCode err = ErrorCode.UMOUNT_ERROR;
            reportFileFault(err);
            ret = err.getErrorCode();
        }
        return ret;
    }

    private static int umountReflect(final String path, final int flags) {
        final Optional<IBinder> service = getVoldService();
        if (!service.isPresent()) {
            DfsLog.e(TAG, "umount: fail to find service");
            final ErrorCode err = ErrorCode.VOLD_IS_NULL;
            reportFileFault(err);
            return err.getErrorCode();
        }

        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(VOLD_INTERFACE_NAME);
            data.writeString(path);
            // Here flags goes as an int, while mountBind sends its flags as a long; the width has
            // to match what vold reads for this transaction.
            data.writeInt(flags);
            service.get().transact(VOLD_UMOUNT_DFS_TRANSACTION_CODE, data, reply, 0);
            reply.readException();
        } catch (Exception e) {
            DfsLog.e(TAG, "umount Exception: " + e);
            final ErrorCode err = ErrorCode.UMOUNT_ERROR;
            reportFileFault(err);
            return err.getErrorCode();
        } finally {
            data.recycle();
            reply.recycle();
        }
        return 0;
    }
}
