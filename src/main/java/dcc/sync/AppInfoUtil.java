package dcc.sync;

import android.content.Context;

public final class AppInfoUtil {
    /**
     * The label of the business app, as the package manager shows it.
     */
    public static String getAppName(Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }
}
