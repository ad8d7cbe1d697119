/*
 * Computes HMAC-SHA256 and SHA-256 results and renders them as uppercase hexadecimal through
 * bytesToHex, encoding string inputs as UTF-8 first. If the algorithm is unavailable or the key is
 * rejected, the failure is logged and an empty string comes back instead of a digest.
 */
package com.hihonor.ddmp.file.util;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HashUtil {
    private static final String HMAC_SHA256 = "HmacSHA256";
    private static final String SHA256 = "SHA-256";
    private static final String TAG = "HashUtil";
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    private HashUtil() {
    }

    public static String bytesToHex(final byte[] bytes) {
        final char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF stops sign extension, so v is 0..255. The high nibble, then the
            // low nibble, index HEX_ARRAY. For example, byte -1 gives v = 255 and "FF", and byte
            // 0x3A gives "3A". The output is always twice the input length.
            final int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String hmacSha256(final String key, final String data) {
        return hmacSha256(key.getBytes(StandardCharsets.UTF_8), data.getBytes(StandardCharsets.UTF_8));
    }

    public static String hmacSha256(final byte[] key, final byte[] data) {
        try {
            // getInstance and init are the steps that can throw the caught exceptions, so doFinal
            // runs only with a ready Mac.
            final Mac sha256HMAC = Mac.getInstance(HMAC_SHA256);
            final SecretKeySpec secretKey = new SecretKeySpec(key, HMAC_SHA256);
            sha256HMAC.init(secretKey);
            return bytesToHex(sha256HMAC.doFinal(data));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Log.w(TAG, "hmacSha256 NException, e: " + e.getMessage());
        }
        // An empty string is the failure signal here; a successful SHA-256-based result is always
        // 64 hex characters, 32 bytes times two.
        return "";
    }

    public static String sha256Encrypt(final String inputText) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance(SHA256);
            messageDigest.update(inputText.getBytes(StandardCharsets.UTF_8));
            return bytesToHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.w(TAG, "sha256 NoSuchAlgorithmException, e: " + e.getMessage());
        }
        return "";
    }
}
