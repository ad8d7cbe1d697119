/*
 * Inclusive int range with step 1, built on IntProgression, that adds an emptiness test and
 * value-based equality. Ranges compare by first and last. All empty ranges count as equal to each
 * other and hash to -1, so 3..1 equals 5..0.
 */
package ranges;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IntRange extends IntProgression {
    static {
        new IntRange(1, 0);
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public final boolean isEmpty() {
        // With step 1 the bound is never adjusted, so any start greater than end gives an empty
        // range.
        return super.first > super.last;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (other instanceof IntRange) {
            if (isEmpty() && ((IntRange) other).isEmpty()) return true;
            return super.first == ((IntRange) other).first && super.last == ((IntRange) other).last;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) return -1;
        return 31 * super.first + super.last;
    }

    @NotNull
    @Override
    public final String toString() {
        return super.first + ".." + super.last;
    }
}
