package app.quavovik;

/**
 * String joins for keys, paths and log texts.
 */
public final class DccSecurityUtils {
    /** Appends both strings to the builder and returns the builder's whole text. */
    public static String appendToString(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
