package datasync;

import android.text.TextUtils;
import android.util.Log;

/**
 * DCC数据同步日志框架
 */
public class DataSyncLog {

    /**
     * 日志标签
     */
    private static final String TAG = "DataSync";

    /**
     * 保留首尾各5个字符，中间用***替代；空串或长度不足5时原样返回
     *
     * @param original 原始字符串
     * @return 处理后的字符串
     */
    public static String mask(String original) {
        // Null and empty input come back unchanged, as do strings shorter than 5 characters.
        if (TextUtils.isEmpty(original) || original.length() < 5) {
            return original;
        }
        if (original.length() <= 2 * 5) {
            return "***";
        }

        // "abcdefghijkl" becomes "abcde***hijkl"; up to 10 characters are masked whole.
        return original.substring(0, 5) + "***"
                + original.substring(original.length() - 5);
    }

    /**
     * 记录错误日志接口
     *
     * @param tag 功能模块名
     * @param msg 日志信息
     */
    public static void logError(String tag, String msg) {
        // All three levels log under the DataSync tag, with the module name placed before the
        // message.
        Log.e(TAG, tag + ":" + msg);
    }

    /**
     * 记录警告日志接口
     *
     * @param tag 功能模块名
     * @param msg 日志信息
     */
    public static void logWarn(String tag, String msg) {
        Log.w(TAG, tag + ":" + msg);
    }

    /**
     * 记录一般提示日志接口
     *
     * @param tag 功能模块名
     * @param msg 日志信息
     */
    public static void logInfo(String tag, String msg) {
        Log.i(TAG, tag + ":" + msg);
    }

}
