/*
 * Builds a content-scheme URI whose authority is appId plus a fixed suffix and whose only path
 * segment is appName.
 */
package async;

import android.net.Uri;

public final class ContentUriFactory {
    public static Uri buildUri(String appId, String appName) {
        return new Uri.Builder().scheme("content").authority(appId + ".ddmp")
                .appendPath(appName).build();
    }
}
