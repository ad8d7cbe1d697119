/*
 * Generic callable that takes one argument and returns a result; property getters extend it.
 */
package functions;

public interface OneArgFunction<P1, R> {
   R invoke(P1 p1);
}
