package app.quavovik;

/**
 * Helpers for numbered value tables.
 */
public final class ErrorMessages {
    private ErrorMessages() {
    }

    /**
     * The values 1 to count, in order.
     */
    public static int[] createValues(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
