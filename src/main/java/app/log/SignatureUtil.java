/*
 * Computes a lowercase hex SHA-256 of the first signing certificate of one fixed installed
 * package. It returns an empty string when the context is null, the package is not found, or it
 * has no signatures. getSigningHash looks up the package with GET_SIGNATURES and digests the first
 * certificate's bytes. byteArrayToHexString then turns each digest byte into two characters from
 * HEX_DIGITS.
 */
package app.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignatureUtil {
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    public static final Object LOCK = new Object();

    public static String getSigningHash(Context context) {
        if (context == null || TextUtils.isEmpty("com.hihonor.nearby")) {
            Log.e("SystemUtils", "getPackageSignature invalid input");
            return "";
        } else {
            // This starts empty, so if SHA-256 is unavailable the hex helper receives an empty
            // array and getSigningHash returns null rather than an empty string.
            byte[] signDigest = new byte[0];
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            Signature[] signatures;
            try {
                packageInfo = packageManager.getPackageInfo("com.hihonor.nearby", PackageManager.GET_SIGNATURES);
                if (packageInfo == null) {
                    Log.e("SystemUtils", "getPackageSignature package info");
                    return "";
                }
                signatures = packageInfo.signatures;
                if (signatures != null && signatures.length != 0) {
                    // Only the first signature is digested; any further certificates do not affect
                    // the result.
                    byte[] signarydata = signatures[0].toByteArray();
                    try {
                        MessageDigest algorithm = MessageDigest.getInstance("SHA-256");
                        algorithm.update(signarydata, 0, signarydata.length);
                        signDigest = algorithm.digest();
                    } catch (NoSuchAlgorithmException e) {
                        Log.e("SystemUtils", "no algo supported");
                    }
                    return byteArrayToHexString(signDigest);
                } else {
                    Log.e("SystemUtils", "null sign info");
                    return "";
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("SystemUtils", "failed to get packageInfo:" + e.getMessage());
                return "";
            }
        }
    }

    private static String byteArrayToHexString(byte[] bytes) {
        if (bytes != null && bytes.length != 0) {
            char[] buf = new char[bytes.length * 2];

            for (int i = 0; i < bytes.length; ++i) {
                // Masking with 255 maps a signed byte into 0–255. For example, byte -1 becomes
                // 255, whose high and low nibbles are both 15, written as "ff".
                int unsigned = bytes[i] & 255;
                buf[i * 2] = HEX_DIGITS[unsigned >>> 4];
                buf[i * 2 + 1] = HEX_DIGITS[unsigned & 15];
            }

            return new String(buf);
        } else {
            Log.e("SystemUtils", "byteArrayToHexString input invalid");
            return null;
        }
    }
}
