/*
 * Finds the running Application without a Context by reflecting on android.app.ActivityThread.
 * currentActivityThread yields the thread object, and its getApplication yields the app, which is
 * cached in a static field after the first success. Both getters are synchronized on the class, so
 * concurrent callers run one at a time. Every failure returns null rather than throwing.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

@SuppressLint("PrivateApi")
public final class AppGlobals {
    private static Application application;
    private static Class<?> activityThreadClass;

    static {
        try {
            // Loaded once. If the class cannot be found, activityThreadClass stays null and both
            // getters return null.
            activityThreadClass = Class.forName("android.app.ActivityThread");
        } catch (Throwable ignore) {
            // ignore
        }
    }

    @SuppressLint("PrivateApi")
    public static synchronized Object getActivityThread() {
        try {
            if (activityThreadClass == null) {
                return null;
            }

            Method method = activityThreadClass.getMethod("currentActivityThread");
            method.setAccessible(true);
            // On the main thread, or on API 18 and above, the method is invoked directly.
            // Otherwise it is run on the main looper while this thread waits for the result.
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()
                    // 这里主线程直接返回
                    || Build.VERSION.SDK_INT >= 18) {
                return method.invoke(null);
            } else {
                /* 非主线程 */
                final Object[] result = new Object[1];
                final Object lock = new Object();
                final Method finalMethod = method;
                // The lock is held from the post until wait, so the posted task cannot notify
                // before this thread is waiting. wait releases the lock, which lets the task's
                // synchronized block run.
                synchronized (lock) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            result[0] = finalMethod.invoke(null);
                        } catch (Throwable t) {
                            // ignore
                        }
                        try {
                            synchronized (lock) {
                                lock.notify();
                            }
                        } catch (Throwable t) {
                            // ignore
                        }
                    });
                    try {
                        lock.wait();
                    } catch (Throwable t) {
                        // An interrupt while waiting gives null.
                        return null;
                    }
                }
                return result[0];
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static synchronized Application getApplication() {
        if (application != null) {
            return application;
        }
        if (activityThreadClass == null) {
            return null;
        }
        Object activityThread = getActivityThread();
        if (activityThread == null) {
            return null;
        }

        try {
            Method method = activityThread.getClass().getMethod("getApplication");
            method.setAccessible(true);
            application = (Application) method.invoke(activityThread);
            return application;
        } catch (Throwable ignore) {
            // ignore
        }
        return null;
    }
}
