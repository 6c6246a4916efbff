/*
 * Reports a rapid click when less than 1000 ms has passed since the previous call, and every call
 * records its own time.
 */
package app.util3;

public class ClickThrottle {

    private static long lastClickTime;

    /**
     * 防止快速点击
     */
    public static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        boolean isRapidClick = time - lastClickTime < 1000;
        lastClickTime = time;
        return isRapidClick;
    }
}
