/*
 * Masks strings for logging. Inputs shorter than 5 chars pass through unchanged, and 5 to 10 chars
 * become a fixed mask. Longer ones keep their first and last 5 chars around the mask. The
 * two-argument form just truncates to a given length.
 */
package com.hihonor.ddmp.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * 隐私数据的最大打印长度
     */
    private static final int MAX_PRINT_PRIVACY_INFO_LENGTH = 5;

    /**
     * 标记隐私数据打印类
     *
     * @param input 传入一个字符串
     */
    public static String getPriPrint(String input) {
        // 判断字符串是否为空，长度是否小于5
        if (TextUtils.isEmpty(input) || input.length() < MAX_PRINT_PRIVACY_INFO_LENGTH) {
            return input;
        }
        // Worked: "abcdefghij" (10 chars) becomes only the mask, while "abcdefghijkl" (12 chars)
        // becomes "abcde*******hijkl".
        if (input.length() <= 2 * MAX_PRINT_PRIVACY_INFO_LENGTH) {
            return "*******";
        }
        //打印前5个char，占位符，后5个char
        return input.substring(0, MAX_PRINT_PRIVACY_INFO_LENGTH)
                + "*******"
                + input.substring(input.length() - MAX_PRINT_PRIVACY_INFO_LENGTH);
    }

    /**
     * 标记隐私数据打印类
     *
     * @param input 传入一个字符串
     * @param printLength 打印长度
     */
    public static String getPriPrint(String input, int printLength) {
        // 判断字符串是否为空
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        return input.substring(0, Math.min(input.length(), printLength));
    }
}
