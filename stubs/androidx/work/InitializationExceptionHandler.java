/*
 * Stand-in for androidx.work (not served from Maven Central): told when WorkManager fails to start.
 */
package androidx.work;

public interface InitializationExceptionHandler {
    void handleException(Throwable throwable);
}
