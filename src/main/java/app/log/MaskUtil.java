/*
 * Masks an identifier for display by keeping a few characters at each end around one asterisk,
 * with the number kept depending on length.
 */
package app.log;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public final class MaskUtil {
    @NonNull
    public static String maskString(String deviceId) {
        String maskedId;

        // "abcdefghijkl" (12 chars) gives "abcd*ijkl". Lengths 6–11 keep two chars per side and
        // 3–5 keep one per side. Lengths 1–2 give "*", and null or empty gives "empty".
        if (TextUtils.isEmpty(deviceId)) {
            maskedId = "empty";
        } else if (deviceId.length() >= 12) {
            maskedId = deviceId.substring(0, 4) + "*" + deviceId.substring(deviceId.length() - 4);
        } else if (deviceId.length() >= 6) {
            maskedId = deviceId.substring(0, 2) + "*" + deviceId.substring(deviceId.length() - 2);
        } else if (deviceId.length() >= 3) {
            maskedId = deviceId.charAt(0) + "*" + deviceId.substring(deviceId.length() - 1);
        } else {
            maskedId = "*";
        }
        return maskedId;
    }
}
