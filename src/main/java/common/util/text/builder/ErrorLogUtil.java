package common.util.text.builder;

import com.huawei.ahdp.utils.Log;

/**
 * String building and logging shorthands shared across the client: builders that start with a
 * prefix, small joins, and one-line log calls that append a value to a message.
 */
public class ErrorLogUtil {

    /**
     * A builder that starts with the given text.
     */
    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder(prefix);
    }

    /**
     * The same as newBuilder, under the name the pay manager calls (left as it is).
     */
    public static StringBuilder newMessage(String prefix) {
        return newBuilder(prefix);
    }

    /**
     * Logs the message with the exception's message appended, as an error.
     */
    public static void logException(Exception e, StringBuilder message, String tag) {
        Log.e(tag, message.append(e.getMessage()).toString());
    }

    /**
     * parentPath already ends with a separator, so the two are joined as they are.
     */
    public static String combinePath(String parentPath, String path) {
        return parentPath + path;
    }

    public static String join(StringBuilder builder, String separator, String part) {
        return builder.append(separator).append(part).toString();
    }

    public static String join(String text, int value) {
        return text + value;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String appendToString(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static void log(String message, int value, String tag) {
        Log.i(tag, message + value);
    }

    public static void logJoined(String message, String value, String tag) {
        Log.i(tag, message + value);
    }

    public static void debugWithCode(String message, int code, String tag) {
        Log.d(tag, message + code);
    }

    public static void errorWithValue(String message, String value, String tag) {
        Log.e(tag, message + value);
    }
}
