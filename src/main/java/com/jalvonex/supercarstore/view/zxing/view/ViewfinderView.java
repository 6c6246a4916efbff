/*
 * Draws the scanner overlay on top of the camera preview, as a repeating animation. The
 * constructor turns density-independent sizes into pixels and sets up the paints. Each onDraw call
 * asks CameraManager for the framing rectangle. It then darkens everything outside that rectangle,
 * outlines it, marks its corners and moves a scan line down by one step. It also draws the two
 * caption strings below the frame and schedules the next repaint. setTopText and setBottomText
 * only store the captions, so the new text appears on the next draw or after refresh.
 */
package com.jalvonex.supercarstore.view.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.jalvonex.supercarstore.R;

import java.util.Collection;
import java.util.HashSet;

import app.camera.CameraManager;

import app.util3.NetworkUtils;

public final class ViewfinderView extends View {

    /**
     * These sizes are static, so they are shared by every instance, and each constructor call
     * overwrites them with values from the latest context's density.
     */
    private static int cornerThickness;
    private static float density;
    private static int cornerSize;
    private static int scanLineHeight;

    private final int maskColor;
    private final int resultColor;
    private final int frameColor;

    private Collection<ResultPoint> possibleResultPoints;

    /**
     * This flag makes onDraw seed the scan line position from the framing rectangle only on its
     * first successful draw.
     */
    boolean initialized;

    private Paint textPaint;

    private Paint maskPaint = new Paint();
    private Paint framePaint;

    private int cornerLength;

    /**
     * This is the current vertical pixel position of the moving scan line; it lives between
     * frame.top and frame.bottom once it has been seeded.
     */
    private int scanLineY;
    private int frameBottom;
    private String topText = "";
    private String bottomText = "";

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        frameColor = resources.getColor(R.color.viewfinder_frame);
        possibleResultPoints = new HashSet<ResultPoint>(5);
        framePaint = new Paint();
        framePaint.setColor(resources.getColor(R.color.green));
        framePaint.setStrokeWidth(2);
        framePaint.setAntiAlias(true);

        // The sizes below scale with the display density: at density 2.0, cornerLength is 40 px,
        // cornerThickness is 6 px and scanLineHeight is 4 px.
        float scale = context.getResources().getDisplayMetrics().density;
        density = scale;
        cornerLength = (int) (20.0f * density);
        cornerThickness = (int) (3.0f * density);
        cornerSize = (int) (20.0f * density);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(NetworkUtils.dpToPx(context, 12.0f));
        textPaint.setColor(resources.getColor(R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        scanLineHeight = (int) (2.0f * density);

    }

    public void setTopText(String pinText) {
        topText = pinText;
    }

    public void setBottomText(String pinText) {
        bottomText = pinText;
    }

    public void addResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }

    public void refresh() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Drawing is skipped until the camera manager and its framing rectangle exist, and
        // skipping here also schedules no further repaint.
        if (CameraManager.get() == null) {
            return;
        }
        Rect frame = CameraManager.get().getFramingRect();
        if (frame == null) {
            return;
        }
        if (!initialized) {
            initialized = true;
            scanLineY = frame.top;
            frameBottom = frame.bottom;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        maskPaint.setColor(maskColor);
        // The color is reset on every draw because the same paint is switched to blue for the
        // corners and scan line later in this method.
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);

        // Draw a two pixel solid border inside the framing rect
        canvas.drawLine(frame.left, frame.top + 2, frame.right, frame.top + 2, framePaint);
        canvas.drawLine(frame.left, frame.bottom - 2, frame.right, frame.bottom - 2, framePaint);
        canvas.drawLine(frame.left, frame.top, frame.left, frame.bottom, framePaint);
        canvas.drawLine(frame.right, frame.top, frame.right, frame.bottom, framePaint);

        // Draw the corner markers
        maskPaint.setColor(Color.parseColor("#157DF8"));

        // Each corner gets two filled bars, one horizontal and one vertical. They are shifted 2 px
        // outward on the x axis, so they sit over the border lines.
        canvas.drawRect(frame.left - 2, frame.top, frame.left + cornerLength - 2, frame.top +
                cornerThickness, maskPaint);
        canvas.drawRect(frame.left - 2, frame.top, frame.left + cornerThickness - 2, frame.top +
                cornerLength, maskPaint);

        canvas.drawRect(frame.right - cornerLength + 2, frame.top, frame.right + 2, frame.top +
                cornerThickness, maskPaint);
        canvas.drawRect(frame.right - cornerThickness + 2, frame.top, frame.right + 2, frame.top
                + cornerLength, maskPaint);

        canvas.drawRect(frame.left - 2, frame.bottom - cornerThickness, frame.left +
                cornerLength - 2, frame.bottom, maskPaint);
        canvas.drawRect(frame.left - 2, frame.bottom - cornerLength, frame.left +
                cornerThickness - 2, frame.bottom, maskPaint);

        canvas.drawRect(frame.right - cornerLength + 2, frame.bottom - cornerThickness, frame
                .right + 2, frame.bottom, maskPaint);
        canvas.drawRect(frame.right - cornerThickness + 2, frame.bottom - cornerLength, frame
                .right + 2, frame.bottom, maskPaint);

        // Draw scan line
        scanLineY += 5;
        // The line moves 5 px per frame and wraps to the top once it reaches the bottom. For
        // example, with top 100 and bottom 400 it returns to 100 after 60 frames.
        if (scanLineY >= frame.bottom) scanLineY = frame.top;
        // The line is still drawn with the blue corner paint. Its height is split by integer
        // division around scanLineY, so a height of 4 px covers y-2 to y+2.
        canvas.drawRect(frame.left + 5, (scanLineY) - scanLineHeight / 2, frame.right - 5, (scanLineY) + scanLineHeight / 2, maskPaint);

        // textPaint is center-aligned, so width / 2 centers the captions; they sit 60 px and 120
        // px below the frame.
        canvas.drawText(topText, width / 2, frame.bottom + 60, textPaint);
        canvas.drawText(bottomText, width / 2, frame.bottom + 120, textPaint);

        // Request another update at the animation interval, repainting
        // only the framing rect.
        postInvalidateDelayed(10, frame.left, frame.top,
                frame.right, frame.bottom);
    }
}
