/*
 * Arithmetic progression of ints that runs from first toward a bound by a fixed non-zero step,
 * iterated by IntProgressionIterator. The constructor snaps the bound to the last value actually
 * reachable from start. This lets the iterator stop on exact equality with last. All fields are
 * final, so each call to iterator walks the same values from the beginning.
 */
package ranges;

import java.util.Iterator;

public class IntProgression implements Iterable<java.lang.Integer> {

    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int start, int end, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // Rejected because the negative branch uses -step, and negating MIN_VALUE overflows back
        // to MIN_VALUE.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }

        this.first = start;
        // align the end to the last element reachable from start
        if (step > 0) {
            int temp = end;
            // When start is not below end the bound stays as given; a start greater than end then
            // yields an empty progression.
            if (start < end) {
                // Both ends are reduced to non-negative residues mod step, so negative starts and
                // ends also work. For example, start 0, end 10, step 3 gives residues 1 and 0,
                // diff 1, so last is 9.
                int overflow = end % step;
                if (overflow < 0) {
                    overflow += step;
                }
                int last = start % step;
                if (last < 0) {
                    last += step;
                }
                int diff = (overflow - last) % step;
                if (diff < 0) {
                    diff += step;
                }
                temp -= diff;
            }
            this.last = temp;
        } else if (step < 0) {
            int temp = end;
            // Mirror case for negative steps, where the bound moves up instead. For example, start
            // 10, end 0, step -3 gives residues 0 and 1, diff 1, so last is 1 and the values are
            // 10, 7, 4, 1.
            if (start > end) {
                int overflow = end % -step;
                if (overflow < 0) {
                    overflow += -step;
                }
                int last = start % -step;
                if (last < 0) {
                    last += -step;
                }
                int diff = (last - overflow) % -step;
                if (diff < 0) {
                    diff += -step;
                }
                temp += diff;
            }
            this.last = temp;
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
        this.step = step;

    }

    @Override
    public final Iterator<Integer> iterator() {
        return new IntProgressionIterator(first, last, step);
    }
}
