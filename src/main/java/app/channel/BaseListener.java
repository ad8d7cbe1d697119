/*
 * Starts a native data-bus listener for a subclass and sets a socket's IP_TOS. A static helper
 * writes the IP_TOS value onto a raw socket descriptor and reads it back to log whether it took
 * effect. start() first creates a one-thread scheduler and an eight-thread worker pool if they are
 * missing, then asks the native layer for a listener handle.
 */
package app.channel;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import app.log.LogUtil;

import com.hihonor.hwddmp.servicebus.DataBusSessionNative;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public abstract class BaseListener {
    private static final String TAG = "BaseListener";
    public long sessionHandle = 0; // native监听句柄，为0表示未启动。

    // 单线程调度器
    public ScheduledThreadPoolExecutor scheduler = null;

    // 工作线程池
    public ScheduledThreadPoolExecutor workerPool = null;

    // 设置socket的IP_TOS，并读回校验是否生效
    public static void setTrafficClass(int fd, int trafficClass) {
        // A negative descriptor is only logged; the method returns without throwing.
        if (fd < 0) {
            LogUtil.logError(TAG, "set traffic class failed: invalid param");
            return;
        }
        try {
            FileDescriptor socket = new FileDescriptor();
            // Os calls need a FileDescriptor, so the raw int is placed into its private descriptor
            // field.
            Field field = FileDescriptor.class.getDeclaredField("descriptor");
            field.setAccessible(true);
            field.set(socket, fd);
            Os.setsockoptInt(socket, OsConstants.IPPROTO_IP, OsConstants.IP_TOS, trafficClass);

            Class osclass = Class.forName("android.system.Os");
            Method getsockopt = osclass.getMethod("getsockoptInt",
                    new Class[]{FileDescriptor.class, int.class, int.class});
            // A mismatch between the read-back value and the requested class is only logged, not
            // returned.
            int value = (Integer) getsockopt.invoke(null, socket, OsConstants.IPPROTO_IP, OsConstants.IP_TOS);
            if (value != trafficClass) {
                LogUtil.logError(TAG, "set traffic class failed:  " + fd + " " + value + " " + trafficClass);
            } else {
                LogUtil.logInfo(TAG, "set traffic class successfully:  " + fd + " " + value);
            }
        } catch (ClassNotFoundException | NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException | ErrnoException | NoSuchMethodException | InvocationTargetException e) {
            LogUtil.logError(TAG, "set traffic class error: " + e.getMessage());
        }
    }

    // 创建本端监听，供对端接入
    public final int start() {
        // A second call while running returns 0 and creates nothing new.
        if (sessionHandle != 0) {
            LogUtil.logInfo(TAG, "listener already started");
            return 0;
        }
        if (scheduler == null) {
            scheduler = new ScheduledThreadPoolExecutor(1);
        }
        if (workerPool == null) {
            workerPool = new ScheduledThreadPoolExecutor(8);
        }
        // On failure the executors stay alive and the handle stays 0, so start() can be retried.
        sessionHandle = DataBusSessionNative.createListenerNative(this, null, 0);
        if (sessionHandle == 0) {
            LogUtil.logError(TAG, "create listener failed");
            return -1;
        }
        return 0;
    }
}
