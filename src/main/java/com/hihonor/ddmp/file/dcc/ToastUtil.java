/*
 * Builds localized toast text from a string resource with one to three format arguments. Each
 * method falls back to the unformatted resource string when any argument is null or empty. For
 * example, combineToast2Params(ctx, id, "A", "") returns getString(id).
 */
package com.hihonor.ddmp.file.dcc;

import android.content.Context;
import android.text.TextUtils;

public class ToastUtil {
    private static final String TAG = "ToastUtil";

    public static String combineToast(Context context, int i, String str) {
        return TextUtils.isEmpty(str) ? context.getResources().getString(i) : context.getResources().getString(i, str);
    }

    public static String combineToast2Params(Context context, int i, String str, String str2) {
        return (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) ? context.getResources().getString(i) : context.getResources().getString(i, str, str2);
    }

    public static String combineToast3Params(Context context, int i, String str, String str2, String str3) {
        return (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2) || TextUtils.isEmpty(str3)) ? context.getResources().getString(i) : context.getResources().getString(i, str, str2, str3);
    }
}
