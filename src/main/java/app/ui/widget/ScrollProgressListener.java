/*
 * Callback taking a float progress value along with an int and a string argument.
 */
package app.ui.widget;

public interface ScrollProgressListener {
    void onProgressChanged(float f, int i, String str);
}
