/*
 * Caches the application Context and fills it lazily from AppGlobals when unset. setAppContext
 * stores the given context's application context, or null to reset the cache.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.content.Context;

public final class AppContextHolder {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static Context getAppContext() {
        if (appContext == null) {
            appContext = AppGlobals.getApplication();
        }

        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }
}
