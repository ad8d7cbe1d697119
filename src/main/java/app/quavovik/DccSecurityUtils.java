package app.quavovik;

/**
 * String helpers that join the parts of a map key (only the members data sync calls so far).
 */
public final class DccSecurityUtils {
    private DccSecurityUtils() {
    }

    /**
     * Appends separator and last to the parts already in builder and returns the whole key.
     */
    public static String buildKey(StringBuilder builder, String separator, String last) {
        return builder.append(separator).append(last).toString();
    }

    /**
     * Appends separator and last to the parts already in builder and returns the whole key.
     */
    public static String appendToString(StringBuilder builder, String separator, String last) {
        return builder.append(separator).append(last).toString();
    }
}
