/*
 * Gives DccLog's threadBuilder a new StringBuilder with capacity 256 for each thread.
 */
package dcc.log;

import java.util.function.Supplier;

public final class StringBuilderSupplier implements Supplier<StringBuilder> {
    @Override
    public final StringBuilder get() {
        return new StringBuilder(256);
    }
}
