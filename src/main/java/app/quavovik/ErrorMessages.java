package app.quavovik;

/**
 * Texts of exceptions for the log, and the 1..n value tables that parcels index.
 */
public final class ErrorMessages {
    /** Appends the exception's message to the builder and returns the builder's text. */
    public static String buildMessage(Exception e, StringBuilder builder) {
        return builder.append(e.getMessage()).toString();
    }

    /** The values 1..count; a parcel carries a value as its index in this table. */
    public static int[] createValues(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** The index of a value in its table; 0 (unset) gives -1. */
    public static int ordinal(int value) {
        return value - 1;
    }
}
