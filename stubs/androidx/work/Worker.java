/*
 * Stand-in for androidx.work (not served from Maven Central): a unit of work that WorkManager runs
 * on its background thread.
 */
package androidx.work;

import android.content.Context;

public abstract class Worker {
    private final Context appContext;

    public Worker(Context context, WorkerParameters params) {
        this.appContext = context.getApplicationContext();
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public abstract Result doWork();

    /**
     * The outcome of doWork.
     */
    public static final class Result {
        private static final Result SUCCESS = new Result();

        private Result() {
        }

        public static Result success() {
            return SUCCESS;
        }
    }
}
