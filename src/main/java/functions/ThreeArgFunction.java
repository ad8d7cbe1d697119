/*
 * Generic callable that takes three independently typed arguments and returns one result.
 */
package functions;

public interface ThreeArgFunction<P1, P2, P3, R> {
   R invoke(P1 p1, P2 p2, P3 p3);
}
