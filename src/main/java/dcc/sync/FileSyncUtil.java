/*
 * Helpers for input checks, logging under the FileSyncSDK tag, char comparison, masking, and
 * choosing a package name. resolveIconnectPackage returns a fixed package name at once if the
 * framework is not initialised or the context is null. Otherwise it returns that name only when
 * the package is installed, the bundled whitelist asset has an entry whose signature matches
 * SignatureDigest.getSignatureSha256 for the context, and the installed version passes the
 * four-part check. In every other case it returns the caller's own package name. The remaining
 * helpers are stateless and independent of one another.
 */
package dcc.sync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import galvodor.DMLog;
import galvodor.SignatureDigest;
import helpers.RequestParams;

public class FileSyncUtil {
    /**
     * Only a String with at least one character passes; a non-empty StringBuilder, for example, is
     * rejected.
     */
    public static boolean isNonEmptyString(Object cs) {
        return cs instanceof String && !TextUtils.isEmpty((CharSequence) cs);
    }

    /**
     * A device id is valid when it is non-empty, at most 64 characters and only letters and
     * digits, the rule Device applies to service and property ids.
     */
    public static boolean isValidId(String id) {
        return !TextUtils.isEmpty(id) && id.length() <= 64 && RequestParams.alphanumPattern.matcher(id).matches();
    }

    public static void logError(String func, String msg) {
        Log.e("FileSyncSDK", func + ": " + msg);
    }

    public static void logInfo(String func, String msg) {
        Log.i("FileSyncSDK", func + ": " + msg);
    }

    public static void logWarn(String func, String msg) {
        Log.w("FileSyncSDK", func + ": " + msg);
    }

    public static String resolveIconnectPackage(Context context, boolean isFrameworkNotInit) {
        String packageName = "com.hihonor.iconnect";
        // Returning here, before any context access, keeps a null context from being dereferenced
        // further down.
        if (isFrameworkNotInit || context == null) {
            return packageName;
        }
        String version = null;
        boolean isSystemIconnectExist = false;
        boolean isValid = false;
        // A missing whitelist asset lands in the outer IOException catch, so no version is read
        // and the caller's package is chosen.
        try (InputStream inputStream = context.getAssets().open("com_hihonor_cloudlink_whitelist.json")) {
            try {
                // 检查 com.hihonor.iconnect 是否存在于系统中
                context.getPackageManager().getPackageInfo("com.hihonor.iconnect", 0);
                try {
                    // 读取白名单 JSON 文件
                    byte[] buffer = new byte[inputStream.available()];
                    int ret = inputStream.read(buffer);
                    if (ret <= 0) {
                        DMLog.error("VersionUtils", "read failed " + ret);
                    } else {
                        // 转换为 JSON 对象
                        JSONObject jsonObject = new JSONObject(new String(buffer, 0, buffer.length, StandardCharsets.UTF_8));
                        // 从 JSON 获取白名单数组
                        JSONArray jsonArray = jsonObject.getJSONArray("whitelist");
                        // 遍历白名单数组来验证签名
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            // Only entries with the expected packageName value are compared,
                            // case-insensitively, with the context's signature digest, and the
                            // first match ends the loop.
                            if (obj != null && obj.optString("packageName", "").equals("honor_system_signal")) {
                                if (obj.optString("signature", "").equalsIgnoreCase(SignatureDigest.getSignatureSha256(context))) {
                                    DMLog.info("VersionUtils", "signature equal");
                                    isSystemIconnectExist = true;
                                    break;
                                }
                            }
                        }
                    }
                } catch (IOException exception) {
                    // 读取白名单文件出错
                    isSystemIconnectExist = false;
                } catch (JSONException exception) {
                    // 解析白名单 JSON 出错
                    isSystemIconnectExist = false;
                }
            } catch (PackageManager.NameNotFoundException exception) {
                // 未安装系统 iConnect
                isSystemIconnectExist = false;
            }
        } catch (IOException exception) {
            isSystemIconnectExist = false;
        }

        // isSystemIconnectExist becomes true only inside the matching loop, so every exception
        // path and a whitelist without a match end in this warning.
        if (!isSystemIconnectExist) {
            DMLog.warn("VersionUtils", "system iconnect not exist");
        } else {
            // 获取系统 iConnect 版本信息
            try {
                // This second lookup reads versionName. If the package is gone by now, version
                // stays null and the caller's package is used.
                PackageInfo info =
                        context.getPackageManager().getPackageInfo("com.hihonor.iconnect", 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException exception) {
                // 未安装系统 iConnect
            }
        }

        if (version != null) {
            // 校验版本是否满足条件
            int version1Third = -1;
            int version1Last = -1;

            if (version.split("\\.").length == 4) {
                try {
                    version1Third = Integer.parseInt(version.split("\\.")[2]);
                } catch (Exception e) {
                }
            }
            if (version1Third == 100) {
                if (version.split("\\.").length == 4) {
                    try {
                        version1Last = Integer.parseInt(version.split("\\.")[3]);
                    } catch (Exception e) {
                    }
                }
                if (version1Last >= 1000) {
                    isValid = true;
                }
            }
        }
        if (!isValid) {
            // Any failed check falls back to the calling app's own package name.
            packageName = context.getPackageName();
        }
        DMLog.info("getPackage", "use package " + packageName);
        return packageName;
    }

    /**
     * Identical chars match at once. With ignoreCase false nothing else matches. With it true, 'a'
     * and 'A' match through the upper-case comparison, then through the lower case of the
     * upper-case forms.
     */
    public static final boolean equalsIgnoreCaseChar(char ch, char other, boolean ignoreCase) {
        if ((int) ch == (int) other) {
            return true;
        } else if (!ignoreCase) {
            return false;
        } else {
            char upperChar1 = Character.toUpperCase(ch);
            char upperChar2 = Character.toUpperCase(other);
            return upperChar1 == upperChar2 || Character.toLowerCase(upperChar1) == Character.toLowerCase(upperChar2);
        }
    }

    /**
     * Keeps five chars at each end, e.g. "0123456789a" gives "01234*******6789a"; 5–10 chars are
     * masked whole, and shorter, null or empty values return unchanged.
     */
    public static String maskLong(String value) {
        if (!TextUtils.isEmpty(value) && value.length() >= 5) {
            if (value.length() <= 2 * 5) {
                return "*******";
            }
            value = value.substring(0, 5) + "*******" + value.substring(value.length() - 5);
        }

        return value;
    }

    /**
     * Keeps four chars at each end, e.g. "abcdefghi" gives "abcd*fghi"; 4–8 chars are masked
     * whole, and shorter values return unchanged.
     */
    public static String maskShort(String value) {
        if (!TextUtils.isEmpty(value) && value.length() >= 4) {
            if (value.length() <= 2 * 4) {
                return "*";
            }
            value = value.substring(0, 4) + "*" + value.substring(value.length() - 4);
        }

        return value;
    }
}
