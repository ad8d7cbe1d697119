package app.quavovik;

/**
 * Names of the discovery frequencies (1..5) for the log. The names are chosen here; the code
 * gives none.
 */
public final class FreqUtils {
    public static String freqName(int freq) {
        switch (freq) {
            case 1:
                return "LOW";
            case 2:
                return "MID";
            case 3:
                return "HIGH";
            case 4:
                return "SUPER_HIGH";
            case 5:
                return "EXTREME_HIGH";
            default:
                return "null";
        }
    }
}
