/*
 * Property read from one receiver that can be applied directly as a one-argument function. It
 * offers get and a getter object, and may expose its delegate object, which can be null.
 */
package reflection;

import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import functions.OneArgFunction;

public interface ReflectProperty1<T, V> extends ReflectProperty<V>, OneArgFunction<T, V> {
    @NotNull
    ReflectProperty1Getter<T, V> getGetter();

    @SinceKotlin(version = "1.1")
    @Nullable
    Object getDelegate(T receiver);

    V get(T receiver);

    interface ReflectProperty1Getter<T, V> extends ReflectPropertyAccessor<V>, OneArgFunction<T, V> {

    }
}
