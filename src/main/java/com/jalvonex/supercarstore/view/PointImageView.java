/*
 * Draws a red badge over an image, either a plain dot or a circle holding a count. The public
 * fields pick the badge type and number, and onDraw reads them on every draw. Assigning them does
 * not redraw the view by itself.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class PointImageView extends ImageView {
    public int badgeType = 1;

    public PointImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintInit();
    }

    private Paint fillPaint;
    public int count = 0;
    private TextPaint textPaint;
    public boolean showBadge = false;

    private void paintInit() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.RED);
        fillPaint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(25f);
        textPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    private int badgeInset = 0;
    private int badgeRadius = 30;
    private int badgeOffsetX = 45;
    private int badgeOffsetY = 45;
    private int badgeSpacing = 0;

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (!showBadge) {
            return;
        }
        // Type 2 draws a dot of radius 30 centred on the top-right padding corner. Type 3 draws
        // the circle 45 pixels further in and down and adds the count. Any other type draws
        // nothing.
        switch (badgeType) {
            case 2:
                canvas.drawCircle(getWidth() - getPaddingRight(), getPaddingTop(), badgeRadius, fillPaint);
                break;
            case 3:
                canvas.drawCircle(getWidth() - badgeOffsetX - getPaddingRight(), badgeOffsetY + getPaddingTop(), badgeRadius, fillPaint);
                String text = "";
                // Counts 1 to 99 show as digits, 100 or more as "99+", and zero or less leave the
                // circle empty.
                if (count > 0 && count < 100) {
                    text += count;
                } else if (count >= 100) {
                    text = "99+";
                }
                // Centres the text horizontally on the circle; the baseline sits 1.5 times the
                // font's bottom metric below the circle's centre.
                float x = getWidth() - badgeOffsetX - getPaddingRight() - textPaint.measureText(text) / 2;
                double y = getPaddingTop() + badgeOffsetY + textPaint.getFontMetrics().bottom * 1.5;
                canvas.drawText(text, x, (float) y, textPaint);
                break;
        }

    }

}
