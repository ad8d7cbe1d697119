package galvodor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignatureDigest {
    /**
     * Get the sha256 digest of the first signature of the target package
     *
     * @return the digest as a lowercase hex string, an empty string if the package or its signatures
     *         are unavailable, or null if the digest cannot be computed
     */
    public static String getSignatureSha256(Context context) {
        if (context == null || TextUtils.isEmpty("com.hihonor.iconnect")) {
            return "";
        }
        PackageManager pm = context.getPackageManager();
        Signature sha256Digest;
        try {
            PackageInfo pkgInfo =
                pm.getPackageInfo("com.hihonor.iconnect", 64);
            if (pkgInfo == null) {
                return "";
            }
            Signature[] signatures = pkgInfo.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first signature is digested; any others are ignored.
            sha256Digest = signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        // An empty string means no package or signature. Null means SHA-256 is unavailable.
        return getSignatureSha256String(sha256Digest);
    }

    /**
     * Digest the signature with SHA-256, convert each byte to two HEX 0-f digits, concatenate and return.
     */
    private static String getSignatureSha256String(Signature sha256Sig) {
        String stringValue;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] sha256Bytes = sha256Sig.toByteArray();
            messageDigest.update(sha256Bytes, 0, sha256Bytes.length);
            // Convert a byte value to Hex Bytes
            byte[] sha256Digest = messageDigest.digest();
            stringValue = bytesToHex(sha256Digest);
        } catch (NoSuchAlgorithmException e) {
            // Null is returned here rather than an empty string, so callers can tell this case
            // apart.
            stringValue = null;
        }
        return stringValue;
    }

    private static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        char[] hexChars = new char[2 * bytes.length];
        for (int byteValue = 0; byteValue < bytes.length; byteValue++) {
            // Masking removes sign extension: byte -89 becomes 167, whose digits are a (10) and 7,
            // giving "a7". Without the mask, >>> 4 would give an index far past 15. A 32-byte
            // digest gives 64 characters.
            int toInt = bytes[byteValue] & 0xff;
            hexChars[2 * byteValue] = HEX_DIGITS[toInt >>> 4];
            hexChars[2 * byteValue + 1] = HEX_DIGITS[toInt & 0xf];
        }
        return new String(hexChars);
    }

    /** Lowercase hexadecimal digits. */
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
}
