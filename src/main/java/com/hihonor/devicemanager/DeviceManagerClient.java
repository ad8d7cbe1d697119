/*
 * Client for a remote device-management service. connect checks that the user is unlocked, creates
 * the executor and binds to the service, and ServiceConnectedCallback then completes the setup
 * under the write lock. Queries and updates run as small task objects through callWithReadLock or
 * runWithReadLock, so they may overlap with each other. release takes the write lock to null the
 * service, which keeps it from vanishing while a task is using it. Observers go straight into the
 * watcher's sets.
 */
package com.hihonor.devicemanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import com.hihonor.devicemanager.device.DeviceUpdateRequest;

import app.connection.DataServiceConnector;
import dcc.sync.FileSyncUtil;
import devicemanager.listener.ServiceListener;
import galvodor.DMLog;
import galvodor.MainThreadChecker;
import app.devices.watch.DeviceWatcher2;
import com.hihonor.devicemanager.device.IDeviceManager;
import tracing2.TraceIdHolder;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The DeviceManagerClient class lets you query the service and receive change updates.
 * Device details are provided by getDevice.
 */
public final class DeviceManagerClient {
    /**
     * 构造函数
     *
     * @param context 构造参数
     */
    public DeviceManagerClient(Context context) {
        new AtomicBoolean(false);

        // Holds the OTA updaters, whose payload map StopWatcherTask clears.
        this.otaUpdaters = new TraceIdHolder(0);

        // Starts as true, so main-thread calls to setDeviceProperty and DeviceInfoTask's
        // encode-type lookup are rejected until this is cleared.
        this.mainThreadBlocked = new AtomicBoolean(true);

        this.serviceVersion = 0;

        DMLog.info("DevMgr", "set flags:1, countryCode: CN");

        this.context = context;
        // The package resolved here is handed to the connector that connect later binds through.
        String targetService = FileSyncUtil.resolveIconnectPackage(context, true);
        this.serviceConnection = new DataServiceConnector(context, targetService);
        // clientId is already set here because field initializers run before the constructor body.
        this.watcherManager = new DeviceWatcher2(this.clientId, 0);
        DMLog.info("DevMgr", "clientId is : " + FileSyncUtil.maskLong(clientId)
            + ", callingPkgName is :" + context.getPackageName());
    }

    /**
     * remote device service
     */
    public IDeviceManager service;

    /**
     * executor
     */
    public ExecutorService executor;

    /**
     * A random value per instance that identifies this client in service requests and logs.
     */
    public final String clientId = UUID.randomUUID().toString();
    /**
     * Read lock for tasks that use service, write lock for swapping or clearing it, as in release
     * and ServiceConnectedCallback.
     */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final DeviceWatcher2 watcherManager;
    public final Context context;
    public final TraceIdHolder otaUpdaters;
    public final DataServiceConnector serviceConnection;
    public final AtomicBoolean mainThreadBlocked;

    /**
     * Written by ServiceQueryTask's version query and left at 0 until that query gets a reply.
     */
    public int serviceVersion = 0;

    /**
     * connect
     *
     * @param connectedListener 连接成功回调，可为空
     * @param bindCallback      绑定回调
     */
    public final void connect(ConnectedListener connectedListener, BindCallback bindCallback) {
        UserManager userManager = this.context.getSystemService(UserManager.class);
        boolean isUnlocked;
        // A missing UserManager is treated as a locked user, so no bind is attempted.
        if (userManager == null) {
            DMLog.warn("UserUtils", "UserManager service is null, cannot get status for user. return false");
            isUnlocked = false;
        } else {
            isUnlocked = userManager.isUserUnlocked(UserHandle.getUserHandleForUid(android.os.Process.myUid()));
        }
        if (!isUnlocked) {
            DMLog.warn("DevMgr", "user not unlock,reject");
            return;
        }
        // Every connect that passes the unlock check creates a new cached pool, and
        // ServiceConnectedCallback posts the connected notification to it.
        executor = Executors.newCachedThreadPool();
        DataServiceConnector serviceConnector = serviceConnection;
        ServiceConnectedCallback serviceConnectedCallback =
            new ServiceConnectedCallback(this, bindCallback, connectedListener);
        if (serviceConnector.context == null) {
            DMLog.error("RmtSvcConn", "open, context is null.");
            return;
        }
        // Installs the callback under the connector's lock before binding, so it is in place by
        // the time a connection arrives.
        synchronized (serviceConnector.lock) {
            serviceConnector.listener = serviceConnectedCallback;
        }
        String servicePackage = serviceConnector.serviceName;
        // These two literals differ, so this is false and the package resolved in the constructor
        // is always the one used.
        boolean isInDevice = TextUtils.equals("outDevice", "inDevice");
        Context connectorContext = serviceConnector.context;
        if (isInDevice && (servicePackage == null || servicePackage.isEmpty())) {
            servicePackage = FileSyncUtil.resolveIconnectPackage(connectorContext, false);
        }
        PackageManager packageManager = connectorContext.getPackageManager();
        Intent intent;
        if (packageManager != null) {
            intent = new Intent("com.hihonor.devicemanager.CLOUD_DEVICE_MANAGER_SERVICE");
            intent.setPackage(servicePackage);
            // resolveService finds the service for this action inside the chosen package, and the
            // explicit component set from it makes the bind target exactly that service.
            ResolveInfo resolveInfo = packageManager.resolveService(intent, PackageManager.MATCH_ALL);
            if (resolveInfo != null) {
                ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                intent.setComponent(new ComponentName(serviceInfo.packageName, serviceInfo.name));
            } else {
                intent = null;
            }
        } else {
            intent = null;
        }
        if (intent == null) {
            DMLog.error("RmtSvcConn", "Failed to find the target service.");
            return;
        }
        DMLog.info("RmtSvcConn", serviceConnector.context.getPackageName() + ",bind service:"
            + intent.getComponent().toString());
        try {
            // The empty literal makes this test false, so no accountInfo extra is ever sent.
            if (!TextUtils.isEmpty("")) {
                intent.putExtra("accountInfo", "");
            }
            intent.putExtra("envFlag", serviceConnector.protocolVersion);
            intent.putExtra("countryCode", serviceConnector.countryCode);
            intent.putExtra("pkgName", serviceConnector.context.getPackageName());
            // BIND_AUTO_CREATE starts the service if needed; a false return is only logged, and
            // connect reports nothing back to its caller.
            if (!serviceConnector.context.bindService(intent, serviceConnector.connection, Context.BIND_AUTO_CREATE)) {
                DMLog.error("RmtSvcConn", "Failed to bind to the target service.");
            }
        } catch (RuntimeException e) {
            DMLog.error("RmtSvcConn", "Failed to bind service, error: " + e.getMessage());
        }
    }

    /**
     * 获取设备生产信息接口
     *
     * @param infoType 信息类型
     * @param nodeId   设备nodeId
     * @return 执行结果
     */
    public final String getDeviceProductInfo(int infoType, String nodeId) {
        // A null or empty nodeId returns an empty string without contacting the service.
        if (TextUtils.isEmpty(nodeId)) {
            DMLog.warn("DevMgr", "GetDeviceProductInfo: nodeId is empty");
            return "";
        }
        try {
            // Any DeviceException, whether the service is not connected or a RemoteException was
            // wrapped, ends up as an empty string.
            return (String) callWithReadLock(new GetProductInfoTask(this, nodeId, infoType));
        } catch (DeviceException exception) {
            DMLog.error("DevMgr", "GetDeviceProductInfo: remote exception: " + exception.getMessage());
            return "";
        }
    }

    /**
     * 获取设备
     */
    public final Device getDevice() throws DeviceException {
        // Throws SERVICE_NOT_CONNECT before binding completes and returns null if the service
        // reports no device.
        return (Device) callWithReadLock(new ServiceQueryTask(0, this));
    }

    /**
     * registerObserver
     *
     * @param serviceListener 监听，必须非空
     */
    public final void registerObserver(ServiceListener serviceListener) throws DeviceException {
        try {
            if (serviceListener == null) {
                // This DeviceException is rethrown through sneakyThrow.
                throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
            }
            // The listener is added directly to the watcher's set without taking the client lock;
            // since it is a Set, adding the same listener twice keeps one entry.
            Set observers = this.watcherManager.allDeviceObservers;
            observers.add(serviceListener);
            DMLog.info("Watcher", "registered an observer, total count: " + observers.size());
        } catch (Throwable throwable) {
            // Rethrows the caught throwable unchanged, so a DeviceException keeps its type and
            // runtime errors propagate as they are.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * unregisterObserver
     *
     * @param serviceListener 监听，必须非空
     */
    public final void unregisterObserver(ServiceListener serviceListener) throws DeviceException {
        // Unlike registerObserver, this throws directly; removing a listener that is not
        // registered changes nothing.
        if (serviceListener == null) {
            throw new DeviceException(ErrorCode.INVALID_ARGUMENT, "invalid argument");
        }
        Set observers = this.watcherManager.allDeviceObservers;
        observers.remove(serviceListener);
        DMLog.info("Watcher", "unregistered an observer, total count: " + observers.size());
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * 构造任务类使用
     *
     * @param <T> 泛型
     */
    public interface ThrowingSupplier<T> {
        /**
         * get
         */
        T get() throws RemoteException, DeviceException;
    }

    /**
     * 构造任务类使用
     */
    public interface ThrowingRunnable {
        /**
         * run
         */
        void run() throws RemoteException, DeviceException;
    }

    /**
     * 构造任务类使用
     */
    public interface BindCallback {
        /**
         * The service answered the usable check, or sent ServiceReady.
         */
        void readyCallback();

        /**
         * The connection to the service was lost.
         */
        void lostCallback();
    }

    /**
     * 构造任务类使用
     */
    public interface ConnectedListener {
        void onConnected();

        void onDisconnect();
    }

    /**
     * Holding the read lock keeps release from nulling service mid-call. A RemoteException becomes
     * REMOTE_EXCEPTION, other DeviceExceptions pass through, and the lock is released on every
     * path.
     */
    public final <T> T callWithReadLock(ThrowingSupplier<T> supplier) throws DeviceException {
        lock.readLock().lock();
        try {
            return supplier.get();
        } catch (RemoteException e) {
            DMLog.warn("DevMgr", "catch a remote Exception:" + e.getMessage());
            throw new DeviceException(ErrorCode.REMOTE_EXCEPTION, "remote exception");
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Exclusive: waits until every read-locked task has finished, and blocks new ones while the
     * runnable runs.
     */
    public final void runWithWriteLock(Runnable runnable) {
        lock.writeLock().lock();
        try {
            runnable.run();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Drops the service, and the watcher's reference to it, under the write lock, so no task runs
     * on it afterwards. Called after StopWatcherTask and the unbind.
     */
    public final void release() {
        runWithWriteLock(() -> {
            service = null;
            // stateLock also guards the watcher's listener in StopWatcherTask, so session is
            // cleared under that same monitor.
            synchronized (watcherManager.stateLock) {
                watcherManager.session = null;
            }
        });
    }

    /**
     * 设置设备属性
     *
     * @param request 设备请求
     */
    public final void setDeviceProperty(DeviceUpdateRequest request) throws DeviceException {
        // The main-thread check runs before the lock is taken, so a rejected call never waits on
        // the lock.
        if (MainThreadChecker.isMainThread() && mainThreadBlocked.get()) {
            throw new DeviceException(ErrorCode.NOT_ALLOW_IN_MAIN_THREAD_ERROR,
                    "NOT_ALLOW_IN_MAIN_THREAD_ERROR");
        }
        // SetDevicePropertyTask converts RemoteException itself, so only DeviceException reaches
        // this call.
        runWithReadLock(new SetDevicePropertyTask(this, request));
    }

    /**
     * Same as callWithReadLock without a result: the read lock is held for the run,
     * RemoteException is mapped to REMOTE_EXCEPTION, and the lock is always released.
     */
    public final void runWithReadLock( ThrowingRunnable throwingRunnable)
            throws DeviceException {
        lock.readLock().lock();
        try {
            throwingRunnable.run();
        } catch (RemoteException exception) {
            DMLog.warn("DevMgr", "catch a remote Exception:" + exception.getMessage());
            throw new DeviceException(ErrorCode.REMOTE_EXCEPTION, "remote exception");
        } finally {
            lock.readLock().unlock();
        }
    }
}
