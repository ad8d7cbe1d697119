package com.hihonor.ddmp.file.util;

import android.text.TextUtils;

public class StringUtils {
    private static final int MAX_PRINT_PRIVACY_INFO_LENGTH = 4;

    /**
     * get print pri half string
     *
     * @param str string
     * @return pri string
     */
    public static String getPriHalfPrint(final String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        // Hides the first half and keeps the rest, e.g. "abcdefgh" becomes "***efgh". Null or
        // empty comes back unchanged.
        return "***" + str.substring(str.length() / 2);
    }

    /**
     * get print pri string
     *
     * @param str string
     * @return pri string
     */
    public static String getPriPrint(final String str) {
        // Strings under four characters come back unmasked, and up to eight are masked whole.
        if (TextUtils.isEmpty(str) || str.length() < MAX_PRINT_PRIVACY_INFO_LENGTH) {
            return str;
        }
        if (str.length() <= 2 * MAX_PRINT_PRIVACY_INFO_LENGTH) {
            return "*******";
        }

        final StringBuilder sb = new StringBuilder();
        sb.append(str.substring(0, MAX_PRINT_PRIVACY_INFO_LENGTH));
        sb.append("*******");
        sb.append(str.substring(str.length() - MAX_PRINT_PRIVACY_INFO_LENGTH));
        return sb.toString();
    }

    /**
     * get print pri string
     *
     * @param str string
     * @param len print len
     * @return pri string
     */
    public static String getPriPrint(final String str, final int len) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return str.substring(0, Math.min(str.length(), len));
    }
}
