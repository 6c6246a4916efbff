/*
 * ScrollView that reports every scroll position change to an optional listener after the platform
 * has handled it.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private static final String TAG = MyScrollView.class.getSimpleName();
    /**
     * Public field; null means no callback is made.
     */
    public OnScrollChangedListener listener;
    boolean scrollEnabled = false;

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Forwards the new horizontal and vertical offsets followed by the previous ones.
            listener.onScrollChanged2(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {

        /**
         * Receives the new scroll offsets and the previous ones, in pixels.
         */
        void onScrollChanged2(int x, int y, int oldX, int oldY);

    }

}
