/*
 * Mutable property read from one receiver. Its setter is both a Unit-returning function and a
 * two-argument callable over the receiver and the new value.
 */
package reflection;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import functions.TwoArgFunction;

public interface ReflectMutableProperty1<T, V> extends ReflectProperty1<T, V>, ReflectProperty<V> {
    @NotNull
    ReflectMutableProperty1.ReflectMutablePropertySetter<T, V> getSetter();

    public interface ReflectMutablePropertySetter<T, V> extends ReflectUnitFunction<V>, TwoArgFunction<T, V, Unit> {
    }
}
