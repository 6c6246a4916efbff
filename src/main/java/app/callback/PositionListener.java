/*
 * Callback that reports an item view moving to a new position.
 */
package app.callback;

public interface PositionListener {
    void onPositionChange(ItemView view, int position);
}
