/*
 * Defines a fixed set of refresh modes as constants. Each carries an int value and flags saying
 * whether pulling from the start edge and from the end edge are allowed.
 */
package app.ui.refresh;

public class RefreshMode {
    public static final RefreshMode DEFAULT= new RefreshMode(0, true, false);
    @Deprecated
    public static final RefreshMode DEPRECATED_BOTH = new RefreshMode(1, true, true);
    public static final RefreshMode DISABLED = new RefreshMode(2, false, false);
    public static final RefreshMode PULL_FROM_END = new RefreshMode(3, false, true);
    /**
     * Carries the same flags as DEFAULT (start pulls only), so only its value tells the two apart.
     */
    public static final RefreshMode MANUAL_ONLY= new RefreshMode(4, true, false);
    /**
     * Lists the constants in ascending value order, so VALUES[m.value] is m for each of the five.
     */
    public static final RefreshMode[] VALUES= new RefreshMode[]{DEFAULT, DEPRECATED_BOTH, DISABLED, PULL_FROM_END, MANUAL_ONLY};

    public final int value;
    public final boolean permitsStartPull;
    public final boolean permitsEndPull;

    /**
     * Private, so the five constants above are the only instances.
     */
    private RefreshMode(int i, boolean p, boolean e) {
        this.value = i;
        this.permitsStartPull = p;
        this.permitsEndPull = e;
    }
}
