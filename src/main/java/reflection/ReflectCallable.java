/*
 * Describes a reflectively callable member: its parameters, return type, type parameters,
 * visibility and modifier flags. It can be invoked positionally with call, or with callBy using a
 * map keyed by parameter.
 */
package reflection;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReflectCallable<R> extends Annotated {
    @NotNull
    List<Object> getParameters();

    @NotNull
    ReflectType getReturnType();

    @NotNull
    List<Object> getTypeParameters();

    @Nullable
    ReflectVisibility getVisibility();

    boolean isFinal();

    boolean isOpen();

    boolean isAbstract();

    boolean isSuspend();

    R call(@NotNull Object... obj);

    R callBy(@NotNull Map<Object, ? extends Object> map);
}
