/*
 * Finds the current process's name and caches it in a static field once any source gives a
 * non-empty value. Sources are tried in order: Application.getProcessName on API 28 and above,
 * then /proc/<pid>/cmdline, then the ActivityManager's running-process list matched by pid. If all
 * of them fail, the result is null and the next call tries again. isNamedProcess and isMainProcess
 * compare that name case-insensitively, the main process being the one named after the package.
 */
package app.util2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * 进程名.
 */

public final class ProcessUtils {
    private static String processName;

    public static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        String name = getProcessNameFromApi();
        if (!TextUtils.isEmpty(name)) {
            processName = name;
            return processName;
        }

        name = getProcessNameFromProc();
        if (!TextUtils.isEmpty(name)) {
            processName = name;
            return processName;
        }

        name = getProcessNameFromActivityManager(context);
        if (!TextUtils.isEmpty(name)) {
            processName = name;
            return processName;
        }

        return processName;
    }

    private static String getProcessNameFromApi() {
        String name = null;
        if (Build.VERSION.SDK_INT >= 28) {
            name = Application.getProcessName();
        }
        return name;
    }

    private static String getProcessNameFromActivityManager(Context context) {
        if (context == null) {
            return null;
        }

        final int pid = android.os.Process.myPid();

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }
        // Returns the name of the first entry whose pid matches, skipping null entries.
        final List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process == null) {
                continue;
            }

            if (process.pid == pid) {
                return process.processName;
            }
        }

        return null;
    }

    private static String getProcessNameFromProc() {
        // Only the first 1024 bytes are read, in a single read. trim strips trailing NULs and
        // other characters up to a space, so "app.name\0" becomes "app.name".
        final String CMD_LINE_PATH = "/proc/" + android.os.Process.myPid() + "/cmdline";
        FileInputStream stream = null;
        String processName = null;
        int bytes = 0;
        byte[] buffer = new byte[1024];
        try {
            stream = new FileInputStream(CMD_LINE_PATH);
            bytes = stream.read(buffer);
        } catch (Exception ignored) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A failed open or read leaves bytes at 0, and an empty file gives -1; both return null.
        if (bytes > 0) {
            processName = new String(buffer, 0, bytes);
            return processName.trim();
        }

        return processName;
    }

    public static boolean isNamedProcess(Context context, String name) {
        String processName = getProcessName(context);
        // A null name or an unknown process name both yield false.
        return name != null && name.equalsIgnoreCase(processName);
    }

    public static boolean isMainProcess(Context context) {
        return isNamedProcess(context, context.getPackageName());
    }
}
