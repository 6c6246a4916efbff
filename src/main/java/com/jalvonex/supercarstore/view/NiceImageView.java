/*
 * Draws a RemoteImageView's image masked to a circle or a rounded rectangle and then strokes a
 * border over it. The constructor reads XML attributes into fields, fills the outer and inner
 * radius arrays, and picks a transfer mode by API level. onSizeChanged recomputes the border and
 * image rectangles for the new size. onDraw draws the image into an offscreen layer, masks it with
 * a path, optionally tints it, restores the layer and then draws the borders outside it. The
 * shared path and paint are reset before each use, so their earlier settings do not carry over.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;

import com.jalvonex.supercarstore.R;

public class NiceImageView extends RemoteImageView {
    private Context context2;
    private boolean oval;
    private boolean circle;
    private Paint paint;

    private RectF imageRect;//图片显示区域
    private RectF borderRect;//边框显示区域

    private Path path;
    private Path clipPath;

    /**
     * Set only in circle mode, to half the smaller side, by updateImageRect.
     */
    private float circleRadius;

    private int viewWidth;
    private int viewHeight;

    private int borderWidth;
    private int borderColor = Color.WHITE;
    /**
     * resetBorderOverlay forces this to 0 outside circle mode, so only circles get a second ring
     * inside the main border.
     */
    private int borderOverlayWidth;
    private int borderOverlayColor = Color.WHITE;

    private int cornerRadius;
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;
    private float[] cornerRadii;//外层矩形圆角半径
    private float[] innerCornerRadii;//内层矩形圆角半径
    /**
     * Zero means no tint is drawn over the masked image.
     */
    private int overlayColor;
    private Xfermode xfermode;

    public NiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //取得自定义属性参数
        this.context2 = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NiceImageView, 0, 0);
        // Visits only the attributes actually present in XML. Each index picks the field to set,
        // and absent ones keep their defaults, such as white border colors and zero widths.
        for (int i = 0; i < ta.getIndexCount(); ++i) {
            int attr = ta.getIndex(i);
            if (attr == 10) {
                oval = ta.getBoolean(attr, oval);
            } else if (attr == 9) {
                circle = ta.getBoolean(attr, circle);
            } else if (attr == 1) {
                borderWidth = ta.getDimensionPixelSize(attr, borderWidth);
            } else if (attr == 0) {
                borderColor = ta.getColor(attr, borderColor);
            } else if (attr == 8) {
                borderOverlayWidth = ta.getDimensionPixelSize(attr, borderOverlayWidth);
            } else if (attr == 7) {
                borderOverlayColor = ta.getColor(attr, borderOverlayColor);
            } else if (attr == 4) {
                cornerRadius = ta.getDimensionPixelSize(attr, cornerRadius);
            } else if (attr == 5) {
                topLeftRadius = ta.getDimensionPixelSize(attr, topLeftRadius);
            } else if (attr == 6) {
                topRightRadius = ta.getDimensionPixelSize(attr, topRightRadius);
            } else if (attr == 2) {
                bottomLeftRadius = ta.getDimensionPixelSize(attr, bottomLeftRadius);
            } else if (attr == 3) {
                bottomRightRadius = ta.getDimensionPixelSize(attr, bottomRightRadius);
            } else if (attr == 11) {
                overlayColor = ta.getColor(attr, overlayColor);
            }
        }
        ta.recycle();

        cornerRadii = new float[8];
        innerCornerRadii = new float[8];
        borderRect = new RectF();
        imageRect = new RectF();
        paint = new Paint();
        path = new Path();
        // On API 27 and lower, DST_IN keeps the image only where the mask shape is drawn. On later
        // versions DST_OUT erases wherever drawing happens, so onDraw paints the area outside the
        // shape instead; clipPath is only allocated in that case.
        if (Build.VERSION.SDK_INT <= 27) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        } else {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            clipPath = new Path();
        }

        // Both calls depend on the attribute fields read above, so they must run after the loop.
        initCorners();
        resetBorderOverlay();
    }

    /**
     * 初始化外圆角半径、内圆角半径
     */
    private void initCorners() {
        // Circle mode ignores the radius arrays entirely.
        if (circle) {
            return;
        }

        // A uniform cornerRadius overrides the per-corner values. Each inner radius is the outer
        // radius minus half the border width; for example, radius 20 with border 6 gives 17.
        if (cornerRadius > 0) {
            for (int i = 0; i < cornerRadii.length; i++) {
                cornerRadii[i] = cornerRadius;
                innerCornerRadii[i] = cornerRadius - borderWidth / 2f;
            }
            return;
        }
        // addRoundRect takes eight values as x,y pairs in the order top-left, top-right,
        // bottom-right, bottom-left.
        cornerRadii[0] = cornerRadii[1] = topLeftRadius;
        cornerRadii[2] = cornerRadii[3] = topRightRadius;
        cornerRadii[4] = cornerRadii[5] = bottomRightRadius;
        cornerRadii[6] = cornerRadii[7] = bottomLeftRadius;

        innerCornerRadii[0] = innerCornerRadii[1] = topLeftRadius - borderWidth / 2f;
        innerCornerRadii[2] = innerCornerRadii[3] = topRightRadius - borderWidth / 2f;
        innerCornerRadii[4] = innerCornerRadii[5] = bottomRightRadius - borderWidth / 2f;
        innerCornerRadii[6] = innerCornerRadii[7] = bottomLeftRadius - borderWidth / 2f;
    }

    /**
     * 非圆形模式下没有边框叠加层
     */
    private void resetBorderOverlay() {
        if (!circle) {
            borderOverlayWidth = 0;
        }
    }

    /**
     * 绘制边框
     */
    private void drawBorders(Canvas canvas) {
        if (circle) {
            if (borderWidth > 0) {
                // A stroke is centered on its path, so shrinking the radius by half the width
                // keeps it inside the view; radius 50 with border 4 puts the path at 48 and the
                // stroke spans 46 to 50.
                drawCircleBorder(canvas, borderWidth, borderColor, circleRadius - borderWidth / 2f);
            }
            if (borderOverlayWidth > 0) {
                // Places the overlay ring just inside the main border: radius 50, border 4 and
                // overlay 6 give 50-4-3=43, spanning 40 to 46.
                drawCircleBorder(canvas, borderOverlayWidth, borderOverlayColor, circleRadius - borderWidth - borderOverlayWidth / 2f);
            }
        } else {
            if (borderWidth > 0) {
                drawRoundRectBorder(canvas, borderWidth, borderColor, borderRect, cornerRadii);
            }
        }
    }

    /**
     * 绘制圆边框
     */
    private void drawCircleBorder(Canvas canvas, int borderWidth, int borderColor, float radius) {
        resetBorderPaint(borderWidth, borderColor);
        path.addCircle(viewWidth / 2f, viewHeight / 2f, radius, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制圆角边框
     */
    private void drawRoundRectBorder(Canvas canvas, int borderWidth, int borderColor, RectF borderRect, float[] cornerRadii) {
        resetBorderPaint(borderWidth, borderColor);
        path.addRoundRect(borderRect, cornerRadii, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    private void resetBorderPaint(int borderWidth, int borderColor) {
        // Clears the shared path so each border call draws only its own shape, then switches the
        // paint to stroke mode.
        path.reset();
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 更新边框显示区域
     */
    private void updateBorderRect() {
        if (!circle) {
            // Insets the rectangle by half the border width so the stroke's outer edge meets the
            // view bounds; a 100x80 view with border 4 gives (2,2,98,78).
            borderRect.set(borderWidth / 2f, borderWidth / 2f, viewWidth - borderWidth / 2f, viewHeight - borderWidth / 2f);
        }
    }

    /**
     * 更新image显示区域
     */
    private void updateImageRect() {
        if (circle) {
            // Centers a square of the smaller side; a 100x80 view gives radius 40 and the
            // rectangle (10,0,90,80).
            circleRadius = Math.min(viewWidth, viewHeight) / 2f;
            imageRect.set(viewWidth / 2f - circleRadius, viewHeight / 2f - circleRadius, viewWidth / 2f + circleRadius, viewHeight / 2f + circleRadius);
        } else {
            if (!oval) {
                imageRect.set(0, 0, viewWidth, viewHeight);
            }
            if (oval) {
                //此模式下将image矩形替换成border矩形
                imageRect = borderRect;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layer is bounded by imageRect, so the transfer mode below affects only this layer's
        // pixels before restore composites them.
        canvas.saveLayer(imageRect, null, Canvas.ALL_SAVE_FLAG);
        if (!oval) {
            int viewWidth = this.viewWidth;
            int viewHeight = this.viewHeight;
            // Shrinks the image about the center so it fits inside the borders; width 100 with
            // border 4 and no overlay gives 92/100 = 0.92.
            float scaleFactorX = (viewWidth - borderWidth * 2 - borderOverlayWidth * 2) * 1.0f / viewWidth;
            float scaleFactorY = (viewHeight - borderWidth * 2 - borderOverlayWidth * 2) * 1.0f / viewHeight;
            canvas.scale(scaleFactorX, scaleFactorY, viewWidth / 2f, viewHeight / 2f);
        }
        super.onDraw(canvas);

        // Clears the stroke settings left over from the previous drawBorders call before the fill
        // mask is drawn.
        paint.reset();
        path.reset();
        if (circle) {
            path.addCircle(viewWidth / 2f, viewHeight / 2f, circleRadius, Path.Direction.CCW);
        } else {
            path.addRoundRect(imageRect, innerCornerRadii, Path.Direction.CCW);
        }
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(xfermode);

        // Both branches keep the image inside the path. The older one draws the shape with DST_IN;
        // the newer one erases imageRect minus the shape with DST_OUT.
        if (Build.VERSION.SDK_INT <= 27) {
            canvas.drawPath(path, paint);
        } else {
            //API 28及以上使用差集绘制
            clipPath.addRect(imageRect, Path.Direction.CCW);
            clipPath.op(path, Path.Op.DIFFERENCE);
            canvas.drawPath(clipPath, paint);
            // Reset so that the next frame starts from an empty path.
            clipPath.reset();
        }

        // The transfer mode is cleared so that the tint fills the same mask path normally, over
        // the image.
        paint.setXfermode(null);
        if (overlayColor != 0) {
            paint.setColor(overlayColor);
            canvas.drawPath(path, paint);
        }
        // Composites the masked layer; the borders drawn next are neither masked nor scaled.
        canvas.restore();

        drawBorders(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored before the rectangle updates, which both read these sizes. The border rectangle
        // goes first because oval mode reuses it as the image rectangle.
        viewWidth = w;
        viewHeight = h;
        updateBorderRect();
        updateImageRect();
    }
}
