/*
 * Logging facade whose every method has an empty body. The void methods discard their message, and
 * the int methods return 0, so calls such as LakalaPayHelper's debug output produce no log.
 */
package app.util3;

/** 日志工具类 */
public final class Logger {

	public static void verbose(String tag, String message) {
	}

	public static void info(String tag, String message) {
	}

	public static void warn(String tag, String message) {
	}

	public static void debug(String tag, String message) {
	}

	public static int warnWithThrowable(String tag, String message, Throwable throwable) {
		return 0;
	}

	public static int logThrowable(String tag, Throwable throwable) {
		return 0;
	}

	public static int errorWithThrowable(String tag, String message, Throwable throwable) {
		return 0;
	}

	public static void error(String tag, String message) {
	}
}
