/*
 * Static helpers that serialize request options to JSON strings and validate names, node ids and
 * paths. Each check returns normally on valid input and throws FileLakeException with a message
 * otherwise. checkName, checkNodeId and checkPath first call checkNotEmpty, so null and empty
 * strings fail with that emptiness message. Both JSON helpers return an empty string for null
 * input.
 */
package helpers;

import com.hihonor.ddmp.file.entity.AdditionalStrategy;
import com.hihonor.ddmp.file.entity.Config;
import com.hihonor.ddmp.file.entity.ErrorCode;

import dcc.sync.FileSyncUtil;
import exception.FileLakeException;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestParams {
    /**
     * Matches absolute paths made of one or more slash-led segments, with an optional trailing
     * slash. Segments exclude colon, star, question mark, angle brackets, pipe and backslash. For
     * example, "/a/b/" passes, while "a/b", "/" and "//a" fail.
     */
    public static final Pattern pathPattern = Pattern.compile("^(/[^/:*?<>|\\\\]+)+/?$");

    /**
     * Allows any characters except slash, colon, star, question mark, angle brackets, pipe and
     * backslash. The empty string matches here, but checkNotEmpty rejects it first.
     */
    public static final Pattern namePattern = Pattern.compile("[^/:*?<>|\\\\]*");
    /**
     * Matches a non-empty string made only of ASCII letters and digits.
     */
    public static final Pattern alphanumPattern = Pattern.compile("^[A-Za-z\\d]+$");

    /**
     * strategy convert to json.
     *
     * @param strategy strategy
     * @return String
     */
    public static String strategyToJson(AdditionalStrategy strategy) {
        if (strategy == null) {
            return "";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Only the strategy type is serialized, so the result looks like {"type":...}.
            jsonObject.put("type", strategy.getType());
        } catch (JSONException e) {
            FileSyncUtil.logWarn("Params", "JSON parsing error");
        }
        // If put fails, the warning is logged and the object is returned anyway, for example as
        // "{}".
        return jsonObject.toString();
    }

    /**
     * config convert to json.
     *
     * @param config config
     * @return String
     */
    public static String configToJson(Config config) {
        if (config == null) {
            return "";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // All seven puts share one try block, so a failure stops the remaining keys and only
            // the keys added before it are returned.
            jsonObject.put("isUseBR", config.getIsUseBR());
            jsonObject.put("autoRecoverMount", config.getAutoRecoverMount());
            jsonObject.put("sendRetryTimes", config.getSendRetryTimes());
            jsonObject.put("sendRetryTime", config.getSendRetryTime());
            jsonObject.put("reconnectType", config.getReconnectType());
            jsonObject.put("reconnectTime", config.getReconnectTime());
            jsonObject.put("enableHiddenFun", config.getEnableHiddenFun());
        } catch (JSONException e) {
            FileSyncUtil.logWarn("Params", "JSON parsing error");
        }
        return jsonObject.toString();
    }

    public static ErrorCode toErrorCode(IllegalStateException e) {
        // Parses the message as a numeric status, so a message "5" maps through
        // ErrorCode.getStatus(5) and a null message maps to FAIL. A non-numeric message throws
        // NumberFormatException from parseInt.
        return e.getMessage() == null
                ? ErrorCode.FAIL
                : ErrorCode.getStatus(Integer.parseInt(e.getMessage()));
    }

    public static void checkNotNull(final Object obj, final String msg) throws FileLakeException {
        if (obj == null) {
            ErrorCode code = ErrorCode.SUCCESS;
            throw new FileLakeException(msg);
        }
    }

    public static void checkNotEmpty(final String str, final String msg) throws FileLakeException {
        // Rejects null and zero-length strings; a whitespace-only string passes.
        if (str == null || str.length() == 0) {
            ErrorCode code = ErrorCode.SUCCESS;
            throw new FileLakeException(msg);
        }
    }

    public static void checkName(final String str) throws FileLakeException {
        checkNotEmpty(str, "name is null or empty.");
        // Rejects names of 256 or more characters, so 255 is the longest accepted length.
        if (str.length() >= 256) {
            ErrorCode code = ErrorCode.SUCCESS;
            throw new FileLakeException("name length is exceeds the limit.");
        }
        // matches() tests the whole string, so one forbidden character anywhere fails, as in
        // "a:b".
        if (!namePattern.matcher(str).matches()) {
            ErrorCode code = ErrorCode.SUCCESS;
            throw new FileLakeException("<" + str + "> is not a valid name.");
        }
    }

    public static void checkNodeId(final String str) throws FileLakeException {
        checkNotEmpty(str, "nodeId is null or empty.");
        // Node ids must be exactly 64 characters long; shorter and longer ids are both rejected.
        if (str.length() != 64) {
            ErrorCode code = ErrorCode.SUCCESS;
            throw new FileLakeException("nodeId length is exceeds the limit.");
        }
    }

    public static void checkPath(final String str) throws FileLakeException {
        checkNotEmpty(str, "path is null or empty.");
        // Relative paths and paths containing forbidden characters fail here, for example "docs/a"
        // or "/a|b".
        if (!pathPattern.matcher(str).matches()) {
            ErrorCode code = ErrorCode.SUCCESS;
            throw new FileLakeException("<" + str + "> is not a valid path.");
        }
    }
}
