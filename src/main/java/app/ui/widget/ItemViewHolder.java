/*
 * Caches the views of one content row, so PinnedHeaderAdapter can rebind a recycled row without
 * repeating findViewById lookups.
 */
package app.ui.widget;

import android.view.View;
import android.widget.TextView;

public class ItemViewHolder {
    public View firstView;
    public View fourthView;
    public View messageView;
    public View secondView;
    public TextView subtitleView;
    public TextView titleView;
    public View thirdView;
}
