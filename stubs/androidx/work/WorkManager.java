/*
 * Stand-in for androidx.work (not served from Maven Central): runs enqueued unique work on one
 * background thread once its initial delay has passed on the system's uptime clock.
 */
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class WorkManager {
    private static final String TAG = "WorkManager";
    private static WorkManager instance;

    private final Context appContext;
    private final Configuration configuration;
    private final Handler handler;
    private final Map<String, Runnable> pending = new HashMap<>();

    private WorkManager(Context appContext, Configuration configuration) {
        this.appContext = appContext;
        this.configuration = configuration;
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /**
     * The application's WorkManager, made on first use with the configuration the application
     * provides.
     */
    public static synchronized WorkManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            if (!(appContext instanceof Configuration.Provider)) {
                throw new IllegalStateException("The application does not implement Configuration.Provider");
            }
            Configuration configuration = ((Configuration.Provider) appContext).getWorkManagerConfiguration();
            try {
                instance = new WorkManager(appContext, configuration);
            } catch (RuntimeException e) {
                InitializationExceptionHandler handler = configuration.getInitializationExceptionHandler();
                if (handler == null) {
                    throw e;
                }
                handler.handleException(e);
                return null;
            }
            instance.log(Log.INFO, "initialized, minimum logging level " + configuration.getMinimumLoggingLevel());
        }
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public synchronized void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy,
        OneTimeWorkRequest request) {
        // The policy is only logged: pending work of that name is always cancelled first, as
        // REPLACE does in WorkManager, whose other policies such as KEEP this stub does not honor.
        cancelUniqueWork(uniqueWorkName);
        Runnable run = () -> {
            synchronized (this) {
                pending.remove(uniqueWorkName);
            }
            runWorker(uniqueWorkName, request);
        };
        pending.put(uniqueWorkName, run);
        // Pending work is held only in memory on this handler thread, so it is lost with the
        // process, unlike WorkManager, which persists enqueued work and runs it after a restart.
        handler.postDelayed(run, request.initialDelay.toMillis());
        log(Log.DEBUG, "enqueued " + uniqueWorkName + " (" + policy + "), delay " + request.initialDelay);
    }

    public synchronized void cancelUniqueWork(String uniqueWorkName) {
        Runnable run = pending.remove(uniqueWorkName);
        if (run != null) {
            handler.removeCallbacks(run);
            log(Log.DEBUG, "cancelled " + uniqueWorkName);
        }
    }

    private void runWorker(String uniqueWorkName, OneTimeWorkRequest request) {
        try {
            Worker worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                .newInstance(appContext, new WorkerParameters());
            Worker.Result result = worker.doWork();
            log(Log.INFO, uniqueWorkName + " finished: " + (result == Worker.Result.success() ? "success" : result));
        } catch (ReflectiveOperationException | RuntimeException e) {
            log(Log.ERROR, uniqueWorkName + " failed: " + e);
        }
    }

    private void log(int level, String msg) {
        if (level >= configuration.getMinimumLoggingLevel()) {
            Log.println(level, TAG, msg);
        }
    }
}
