/*
 * Property view of a callable that adds lateinit and const flags and a nested accessor function
 * type.
 */
package reflection;

public interface ReflectProperty<V> extends ReflectCallable<V> {
    boolean isLateinit();

    boolean isConst();

    public interface ReflectPropertyAccessor<V> extends ReflectFunction<V> {

    }
}
