package app.quavovik;

/**
 * Maps inner error codes to the codes handed to listeners. Outer codes have seven digits: "38",
 * a kind (1 set-up failed, 2 link lost, 4 information) and four more digits. The product's code
 * tables are not in the repo; each map keeps the inner code's distinguishing digits under its
 * kind.
 */
public final class ErrorCodeMapper {
    private ErrorCodeMapper() {
    }

    /**
     * Whether the code is a set-up failure (nine digits starting 381, e.g. 381200104): such a
     * close is reported as a failed connect (event 1), any other as an abnormal disconnect.
     */
    public static boolean isNetworkError(int code) {
        return code / 1000000 == 381;
    }

    /** A session closed by the bus (710000 proxy, 720000 file, 730000 direct route) → 3822071... */
    public static int mapCloseError(int closeCode) {
        return 3822000 + closeCode / 10000 % 100;
    }

    /** A failed open (the bus's open error, 0 when none was recorded, -1 without a bus) → 3811xxx. */
    public static int mapOuterError(int openCode) {
        return openCode <= 0 ? 3811000 : 3811000 + openCode % 1000;
    }

    /** The bus is reconnecting the session for the given reason → 3842xxx. */
    public static int toServerCode(int busCode) {
        return 3842000 + busCode % 1000;
    }

    /** The bus gave up reconnecting for the given reason → 3843xxx. */
    public static int toClientCode(int busCode) {
        return 3843000 + busCode % 1000;
    }
}
