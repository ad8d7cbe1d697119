/*
 * Stand-in for androidx.work (not served from Maven Central): what to do with a pending unique
 * work of the same name.
 */
package androidx.work;

public enum ExistingWorkPolicy {
    /** Cancel the pending work and enqueue the new one. */
    REPLACE
}
