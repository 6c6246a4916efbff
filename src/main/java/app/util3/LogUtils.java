package app.util3;

/**
 * Warnings of the helpers, into the app's log.
 */
public class LogUtils {

    public static void logWarning(String tag, String message) {
        Logger.warn(tag, message);
    }
}
