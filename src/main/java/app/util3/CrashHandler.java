/*
 * Handles uncaught exceptions for the whole process once init has made it the default handler,
 * keeping the handler that was there before. On a crash it writes the stack trace and each chained
 * cause into one text and hands it to LogReporter. It then waits one second, finishes all
 * activities and kills the process. The earlier handler is reached only for a null throwable. init
 * must run before any crash so that context is set when LogReporter is asked for its instance.
 */
package app.util3;

import android.content.Context;

import com.jalvonex.supercarstore.activity.ActivityNavigator;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 应用崩溃处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = CrashHandler.class.getSimpleName();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private static CrashHandler instance = null;

    private CrashHandler() {
    }

    /**
     * Creates the single instance lazily under a lock on the class, checking for null again inside
     * the lock.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    synchronized (CrashHandler.class) {
                        instance = new CrashHandler();
                    }
                }
            }
        }
        return instance;
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        saveCrashLog(ex);
        return true;
    }

    private void saveCrashLog(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // printStackTrace already prints the cause chain, so this loop adds each cause's trace
        // once more, and nested causes can appear several times in the log.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String errorLog = writer.toString();
        printWriter.close();
        LogReporter.getInstance(context).uploadErrorLog(errorLog);

    }

    public void init(Context ctx) {
        context = ctx;
        // Saved before the replacement so that the non-handled branch can still pass the exception
        // on.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean handle = handleException(ex);
        if (handle) {
            try {
                // A one-second pause comes before the shutdown; an interruption only prints its
                // trace and the shutdown goes on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ActivityNavigator.finishAllActivities();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }
}
