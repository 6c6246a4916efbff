package draglistener;

import android.view.View;

/**
 * Told when the drag grid picks an item up (long press or touch) and when it lets it go.
 */
public interface OnDragItemListener {
    void onItemCaptured(View view, int position);

    void onItemReleased(View view, int position);
}
