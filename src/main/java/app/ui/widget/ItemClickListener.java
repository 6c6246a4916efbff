/*
 * Callback receiving a clicked view plus two ints; PinnedHeaderAdapter passes 0 and the row
 * position.
 */
package app.ui.widget;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int i, int i2);
}
