/*
 * Callable function view that adds the infix, inline, external and operator modifier flags.
 */
package reflection;

public interface ReflectFunction<R> extends ReflectCallable<R> {
    boolean isInfix();

    boolean isInline();

    boolean isExternal();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
