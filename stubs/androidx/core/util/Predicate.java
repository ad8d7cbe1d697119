// Stand-in for androidx.core's Predicate (androidx.core is not served by a reachable registry).
package androidx.core.util;

public interface Predicate<T> {
    boolean test(T t);
}
