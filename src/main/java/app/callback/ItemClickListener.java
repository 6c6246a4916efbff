/*
 * Callback that reports a click on an item together with its position.
 */
package app.callback;

public interface ItemClickListener {
    void onItemClick(Item item, int position);
}
