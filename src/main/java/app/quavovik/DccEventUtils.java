package app.quavovik;

/**
 * Log texts and the event ids of the data-bus events (DccEventReport).
 */
public final class DccEventUtils {
    /**
     * Event ids by report category: 1 service error, 3 caller error, 4 open-session failure,
     * 5 open-session timeout. The ids are chosen here; the code gives none.
     */
    private static final int EVENT_ID_BASE = 907400000;

    public static String concat(String text, int value) {
        return text + value;
    }

    public static int getEventId(int category) {
        return EVENT_ID_BASE + category;
    }
}
