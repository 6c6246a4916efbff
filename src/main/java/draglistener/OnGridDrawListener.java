package draglistener;

import android.graphics.Canvas;

/**
 * Lets the drag grid's owner draw over the grid; x and y are the grid's scroll offsets.
 */
public interface OnGridDrawListener {
    void onDraw(Canvas canvas, int x, int y);
}
