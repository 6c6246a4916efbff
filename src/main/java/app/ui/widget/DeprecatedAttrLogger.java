/*
 * Logs a warning under the PullToRefresh tag that names a deprecated attribute and the attribute
 * to use instead.
 */
package app.ui.widget;

import app.util3.Logger;

public class DeprecatedAttrLogger {
    public static void logDeprecatedAttr(String oldAttr, String newAttr) {
        Logger.warn("PullToRefresh", "You're using the deprecated " + oldAttr + " attr, please switch over to " + newAttr);
    }
}
