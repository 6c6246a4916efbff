package app.callback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The view of one item in a list whose position a PositionListener follows.
 */
public class ItemView extends LinearLayout {
    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
