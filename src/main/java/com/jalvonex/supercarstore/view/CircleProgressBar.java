/*
 * Draws a grey full ring with a blue arc over it, whose sweep is the share of progress in max,
 * clamped to 0..1. The same share appears as a whole percent in the centre. setMax and setProgress
 * each store a value and redraw.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top in proportion to progress / max, with the percentage
 * in its middle.
 */
public class CircleProgressBar extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(6 * density);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        text.setColor(Color.DKGRAY);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring sits in the largest centred square, pulled in by half the stroke width so the
        // stroke is not cut at the edges.
        float inset = ring.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        bounds.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        // Clamped to 0..1, and a max of 0 or less gives 0. For example, progress 30 of 120 gives
        // 0.25, a 90° arc and "25%".
        float fraction = max <= 0 ? 0 : Math.max(0, Math.min(1, progress / (float) max));
        ring.setColor(Color.LTGRAY);
        canvas.drawOval(bounds, ring);
        ring.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // Starting at -90° puts the start of the arc at the top, and a positive sweep runs
        // clockwise.
        canvas.drawArc(bounds, -90, 360 * fraction, false, ring);
        // Shifting the baseline by half of descent + ascent centres the text vertically.
        canvas.drawText(Math.round(fraction * 100) + "%", getWidth() / 2f,
                getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
    }
}
