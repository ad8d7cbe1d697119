/*
 * Two-argument callable type that declares only its type parameters and no method.
 */
package functions;

public interface TwoArgFunction<P1, P2, R> {
}
