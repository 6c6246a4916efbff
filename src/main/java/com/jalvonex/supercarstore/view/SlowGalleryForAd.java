/*
 * Reports touches on a SlowGallery to one optional listener, then leaves all gallery behaviour to
 * the superclass. Down and move events fire onTouchMove and up fires onTouchUp. Every event,
 * whatever its action, then fires onInsideChanged with whether its point lies strictly inside the
 * view's own bounds.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlowGalleryForAd extends SlowGallery {
    private TouchListener listener;

    public SlowGalleryForAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowGalleryForAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface TouchListener {
        void onTouchUp();
        void onTouchMove();
        void onInsideChanged(boolean isInside);
    }

    public void setTouchListener(TouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
            Rect rect = new Rect();
            this.getHitRect(rect);
            // getHitRect gives parent coordinates while getX and getY are local, so moving the
            // rect to 0,0 makes them comparable: a 400 by 200 view tests against 0..400 and
            // 0..200.
            rect.offsetTo(0, 0);
            // These stay at 0 for up and for other actions, and the strict test below puts that
            // point outside, so those events report false.
            float x = 0;
            float y = 0;
            boolean isInside = false;
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = event.getX();
                    y = event.getY();
                    if (listener != null) {
                        listener.onTouchMove();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = event.getX();
                    y = event.getY();
                    if (listener != null) {
                        listener.onTouchMove();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null) {
                        listener.onTouchUp();
                    }
                    break;
            }

            if (x > rect.left && x < rect.right && y > rect.top
                    && y < rect.bottom) {
                isInside = true;
            } else {
                isInside = false;
            }
            if (listener != null) {
                listener.onInsideChanged(isInside);
            }
        return super.onTouchEvent(event);
    }

}
