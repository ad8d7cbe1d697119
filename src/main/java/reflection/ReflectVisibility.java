/*
 * Visibility levels a reflected callable can report; getVisibility may also return null.
 */
package reflection;

import kotlin.SinceKotlin;

@SinceKotlin(version = "1.1")
public enum ReflectVisibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    ReflectVisibility() {
    }
}
