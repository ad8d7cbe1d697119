package handler;

import android.util.Log;

import androidx.work.InitializationExceptionHandler;

/**
 * Hears of WorkManager failing to start and logs the failure.
 */
public class ApplicationHelper implements InitializationExceptionHandler {
    private static final String TAG = "ApplicationHelper";

    @Override
    public void handleException(Throwable throwable) {
        Log.e(TAG, "WorkManager initialization failed", throwable);
    }
}
