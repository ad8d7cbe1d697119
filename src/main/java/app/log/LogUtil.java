/*
 * Static helpers that write to Android's log at four levels, joining the message pieces with
 * concat first. The public flag enabled decides output before a per-level loggable check on this
 * class's name. coerceLong is a separate clamp that shares no state with the logging methods.
 */
package app.log;

import android.util.Log;

/**
 * log工具类
 *
 */
public class LogUtil {
    public static boolean enabled = true;

    /**
     * 打印info级别日志
     *
     * @param tag 模块名
     * @param msg 日志内容
     */
    public static void logInfo(String tag, String... msg) {
        // Because enabled is checked first, the loggable check runs only once enabled is false,
        // and it tests this class's simple name, not the caller's tag.
        if (enabled || Log.isLoggable(LogUtil.class.getSimpleName(), Log.INFO)) {
            Log.i(tag, concat(msg));
        }
    }

    /**
     * 打印debug级别日志
     *
     * @param tag 模块名
     * @param msg 日志内容
     */
    public static void logDebug(String tag, String... msg) {
        if (enabled || Log.isLoggable(LogUtil.class.getSimpleName(), Log.DEBUG)) {
            Log.d(tag, concat(msg));
        }
    }

    /**
     * 打印warn级别日志
     *
     * @param tag 模块名
     * @param msg 日志内容
     */
    public static void logWarn(String tag, String... msg) {
        if (enabled || Log.isLoggable(LogUtil.class.getSimpleName(), Log.WARN)) {
            Log.w(tag, concat(msg));
        }
    }

    /**
     * 打印error级别日志
     *
     * @param tag 模块名
     * @param msg 日志内容
     */
    public static void logError(String tag, String... msg) {
        if (enabled || Log.isLoggable(LogUtil.class.getSimpleName(), Log.ERROR)) {
            Log.e(tag, concat(msg));
        }
    }

    /**
     * 拼接字符串
     *
     * @param params 参数
     */
    public static String concat(String... params) {
        // Pieces are joined with no separator, so concat("a", "b") gives "ab", and a null piece
        // appends the text "null".
        StringBuilder builder = new StringBuilder();
        for (String str : params) {
            builder.append(str);
        }
        return builder.toString();
    }

    public static final long coerceLong(long value, long minimumValue, long maximumValue) {
        // coerceLong(15, 0, 10) gives 10 and coerceLong(-3, 0, 10) gives 0. An inverted range
        // throws before value is compared.
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }
}
