/*
 * Wraps android.util.Log behind one static level threshold shared by every call. The e, i and wtf
 * overloads reach Log only when the threshold is at or below the matching Log priority, while the
 * d, v and w overloads never reach Log at all. DEBUG, ERROR and WARM pass their message on under
 * the fixed tag, and TOAST shows it on screen instead of logging.
 */
package org.android.tools.log;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 项目中log的使用
 */

public class LoggUtils {

    /**
     * Compared against the Log priority constants: the default 5 equals Log.WARN, so error (6) and
     * assert (7) calls pass while info (4) calls are dropped.
     */
    private static int    LEVLE = 5;                                   // 定义log级别
    private static final String TAG   = "LoggUtils";

    /**
     * debug调试使用
     * 
     * @param mesg
     */
    public static void DEBUG(String mesg) {
        d(TAG, mesg);
    }

    public static void ERROR(String msg) {
        e(TAG, msg);
    }

    /**
     * 启动toast
     * 
     * @param context
     * @param msg
     */
    public static void TOAST(Context context, String msg) {
        // Shown regardless of the level threshold, for the long toast duration.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void WARM(String msg) {
        w(TAG, msg);
    }

    // debug, verbose and warn messages are not written out
    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String msg, Throwable ex) {
    }

    public static void e(String tag, String msg) {
        if (LEVLE <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LEVLE <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    /**
     * Any int is accepted, for example setLevel(7) keeps only wtf output, while setLevel(4) or
     * lower also lets the i overloads through.
     */
    public static void setLevel(int Level) {
        LEVLE = Level;
    }

    public static void v(String tag, String msg) {
    }

    public static void v(String tag, String msg, Throwable e) {
    }

    public static void w(String tag, String msg) {
    }

    public static void w(String tag, Throwable e) {
        if (LEVLE <= Log.WARN) {
            e.getMessage();
        }
    }

    public static void w(String tag, String msg, Throwable e) {
    }

    public static void wtf(String tag, String msg) {
        if (LEVLE <= Log.ASSERT) {
            Log.wtf(tag, msg);
        }
    }

    public static void e(String tag, String err_msg1, Throwable tr) {
        if (LEVLE <= Log.ERROR) {
            Log.e(tag, err_msg1, tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (LEVLE <= Log.INFO) {
            Log.i(tag, msg, tr);
        }
    }

    public static void wtf(String tag, Throwable tr) {
        if (LEVLE <= Log.ASSERT) {
            Log.wtf(tag, tr);
        }
    }

    public static void e(String tag, Throwable tr) {
        if (LEVLE <= Log.ERROR) {
            // Uses the throwable's own message as the log text, so tr must not be null.
            Log.e(tag, tr.getMessage(), tr);
        }
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        if (LEVLE <= Log.ASSERT) {
            Log.wtf(tag, msg, tr);
        }
    }
}
