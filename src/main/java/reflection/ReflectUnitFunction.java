/*
 * Reflected function whose calls return Unit; property setters extend it.
 */
package reflection;

import kotlin.Unit;

public interface ReflectUnitFunction<V> extends ReflectFunction<Unit> {

}
