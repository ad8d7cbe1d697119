/*
 * Keeps a per-thread integer id; each thread reads only its own value.
 */
package tracing;

public final class ThreadIdHolder {
    public static final ThreadLocal<Integer> currentId = new ThreadLocal<>();

    public static void setCurrentId(int id) {
        currentId.set(id);
    }
}
