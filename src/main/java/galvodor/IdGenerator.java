/*
 * Holds just a static initializer that builds an AtomicLong when the class first loads.
 */
package galvodor;

import java.util.concurrent.atomic.AtomicLong;

public final class IdGenerator {
    static {
        new AtomicLong();
    }
}
