/*
 * Tracks whether the app has moved to the foreground or background by reading the framework's
 * private activity records through reflection, and reports each switch to SessionManager. The
 * lifecycle callbacks call countStartedActivities on every start and stop. That method fetches the
 * current ActivityThread, reads its activity map and passes it to countRunningActivities, which
 * counts records whose activity is not stopped. Reflective failures are caught and yield a count
 * of 0 or a null Application instead of an exception, so such a failure triggers neither update.
 */
package app.channel.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;

/**
 * 反射获取Application
 */
public final class ApplicationHelper {

    /**
     * TAG
     */
    private static final String TAG = "ApplicationHelper";

    public static final HashSet<String> REGISTERED = new HashSet<>();

    /**
     * Only the start and stop hooks act; the other hooks are empty.
     */
    public static final Application.ActivityLifecycleCallbacks LIFECYCLE_CALLBACKS =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                    // A count of exactly 1 marks the first visible activity, so the package is
                    // reported as entering the foreground. A count of 0, including a reflection
                    // failure, or of 2 or more changes nothing.
                    if (countStartedActivities() == 1) {
                        String packageName = activity.getPackageName();
                        Log.i(TAG, "onActivityStarted: switch to foreground " + packageName);
                        SessionManager.getInstance().updateDeviceChannels(packageName, true);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // The same test on stop: when the count read here is exactly 1, the package is
                    // reported as going to the background.
                    if (countStartedActivities() == 1) {
                        String packageName = activity.getPackageName();
                        Log.i(TAG, "onActivityStopped: switch to background " + packageName);
                        SessionManager.getInstance().updateDeviceChannels(packageName, false);
                    }
                }
            };

    /**
     * 通过反射ActivityThread统计当前未停止的Activity数量
     *
     * @return 未停止的Activity数量，出错时为0
     */
    public static int countStartedActivities() {
        try {
            // ActivityThread is reached by name through reflection; any failed lookup lands in the
            // catch below and yields 0.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");

            Method currentActivityThreadMethod = activityThreadClass
                    .getMethod("currentActivityThread");
            // currentActivityThread is static, hence the null receiver.
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);
            Field mActivityField = activityThreadClass.getDeclaredField("mActivities");
            // mActivities is not public; without setAccessible the get below throws
            // IllegalAccessException.
            mActivityField.setAccessible(true);
            Object activities = mActivityField.get(currentActivityThread);
            // Guards the unchecked cast below; a field value that is not a Map counts as 0.
            if (!(activities instanceof Map)) {
                Log.e(TAG, "get current thread error: not Map");
                return 0;
            }

            return countRunningActivities((Map<Object, Object>) activities);
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException
                | IllegalAccessException | IllegalArgumentException | InvocationTargetException
                | NoSuchFieldException e) {
            Log.e(TAG, "get current application error: " + e.getMessage());
            return 0;
        }
    }

    /**
     * 统计记录中mStopped为false的Activity数量
     *
     * @param activities ActivityThread中的mActivities
     * @return 未停止的Activity数量
     */
    public static int countRunningActivities(Map<Object, Object> activities) {
        // Each map value is an activity record: its activity field is read, and that activity's
        // mStopped flag decides whether it counts. For example, three records with flags false,
        // true and false give 2, and an empty map gives 0.
        int runningCnt = 0;
        try {
            for (Map.Entry<Object, Object> entry : activities.entrySet()) {
                Object value = entry.getValue();
                Field activityField = value.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Object activity = activityField.get(value);
                // One record of the wrong type discards the whole count and returns 0, not the
                // partial sum.
                if (!(activity instanceof Activity)) {
                    Log.e(TAG, "get activity error: not Activity");
                    return 0;
                }

                // mStopped is declared on Activity, so it is looked up there; getDeclaredField on
                // the runtime subclass would not find it.
                Field mStoppedField = Activity.class.getDeclaredField("mStopped");
                mStoppedField.setAccessible(true);
                Object mStopped = mStoppedField.get(activity);
                if (!(mStopped instanceof Boolean)) {
                    Log.e(TAG, "get boolean error: not Boolean");
                    return 0;
                }

                if (!(boolean) mStopped) {
                    runningCnt ++;
                }
            }
        } catch (SecurityException | NoSuchFieldException
                | IllegalArgumentException | IllegalAccessException e) {
            // Unlike the type checks above, this path still returns the count gathered before the
            // failure.
            Log.e(TAG, "get current application error: " + e.getMessage());
        }
        return runningCnt;
    }

    /**
     * Returns the process's Application through ActivityThread.getApplication, or null when
     * reflection fails or the result is not an Application.
     */
    @Nullable
    public static Application getCurrentApplication() {
        Application application = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");

            Method currentActivityThreadMethod = activityThreadClass
                    .getMethod("currentActivityThread");
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);

            Method mApplicationField = activityThreadClass.getMethod("getApplication");
            Object app = mApplicationField.invoke(currentActivityThread);

            if (app instanceof Application) {
                application = (Application) app;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException
                | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "get current application error: " + e.getMessage());
        }
        return application;
    }
}
