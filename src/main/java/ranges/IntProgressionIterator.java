/*
 * Walks an IntProgression one int at a time and stops at end, which the progression has already
 * aligned to a reachable value. hasNextValue records whether elements remain, and next holds the
 * value to return next.
 */
package ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {

    public final int step;
    public final int end;

    public boolean hasNextValue;
    public int next;

    public IntProgressionIterator(int first, int end, int step) {
        this.step = step;
        this.end = end;
        // An empty progression starts with hasNextValue false, for example first 5, end 3, step 1.
        boolean hasNext = step > 0 ? first <= end : first >= end;
        this.hasNextValue = hasNext;
        this.next = hasNext ? first : end;
    }

    @Override
    public final boolean hasNext() {
        return hasNextValue;
    }

    @Override
    public final int nextInt() {
        int value = next;
        // Reaching end returns that value once and clears the flag, and any further call throws.
        // Checking equality before adding step keeps next from overflowing when end lies near the
        // int limits.
        if (value == end) {
            if (!hasNextValue) throw new NoSuchElementException();
            hasNextValue = false;
        } else {
            next += step;
        }
        return value;
    }
}
