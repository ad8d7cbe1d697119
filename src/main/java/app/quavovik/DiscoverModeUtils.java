package app.quavovik;

/**
 * Names of the discover modes (1..2) for the log. The names are chosen here; the code gives none.
 */
public final class DiscoverModeUtils {
    public static String discoverModeName(int discoverMode) {
        switch (discoverMode) {
            case 1:
                return "PASSIVE";
            case 2:
                return "ACTIVE";
            default:
                return "null";
        }
    }
}
