/*
 * Stand-in for androidx.work (not served from Maven Central): what WorkManager hands a Worker it
 * creates. No member of it is called here.
 */
package androidx.work;

public final class WorkerParameters {
}
