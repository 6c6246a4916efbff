/*
 * Draws a circle filled with a diagonal colour gradient, centred in the view, with a radius of
 * half the view's height.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ShadeRoundView extends View {

    private int[] colors = new int[]{Color.RED,Color.BLUE};

    public ShadeRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The array needs at least two colours, because LinearGradient rejects fewer; the view redraws
     * at once.
     */
    public void setColors(int[] colors){
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GREEN);
        // The gradient runs from the top-left to the bottom-right corner and overrides the green
        // paint colour.
        LinearGradient shader = new LinearGradient(0, 0, getMeasuredWidth(), getMeasuredHeight(),
                colors, null, Shader.TileMode.REPEAT);
        paint.setShader(shader);

        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getMeasuredHeight() / 2, paint);
    }
}
