/*
 * Draws the scanning overlay for plate capture: a dimmed mask around a frame spanning the second
 * fifth of the canvas height, thin edge lines, thick corner brackets, one centered hint line below
 * the frame and a horizontal scan line. The scan line steps down by SPEEN_DISTANCE on each draw
 * and wraps back to the top. onDraw schedules its own redraw of the frame area every REFRESH_DELAY
 * ms, so the animation keeps itself going. setSize supplies the width used to center the hint,
 * setScanAnimate pauses or restarts the line, and setShowHint toggles the text.
 */
package com.jalvonex.supercarstore.etop.plate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jalvonex.supercarstore.R;

import app.util3.NetworkUtils;

public final class PLSingleHintViewfinderView extends View {
    // 刷新界面的时间
    private static final int REFRESH_DELAY = 20;
    // 扫描线移动的距离
    private static final int SPEEN_DISTANCE = 5;
    //画笔对象
    private Paint maskPaint;
    //取景框边线
    private Paint linePaint;
    // 四个边角对应的长度
    private int cornerLength;
    // 四个边角对应的宽度
    private static int cornerThickness;
    // 扫描线位置是否已初始化
    private boolean scanLineInitialized;
    // 扫描框据屏幕两侧间距
    private static int marginX;
    // 提示相距取景框下方的边距
    private static int hintOffsetY;
    /**
     * Static like the other sizes here, so every instance shares it and the most recently
     * constructed view sets its value.
     */
    private static int hintOffsetY2;
    //当前的扫描线y坐标
    private int scanLineY;
    private Paint cornerPaint;
    private Paint borderPaint;
    private Rect frameRect;
    private Context context;
    private String hintText;
    private Paint hintPaint, hintPaint2;
    private static float density;
    /**
     * Only setSize assigns these; onDraw centers the hint at viewWidth / 2, e.g. 1080 gives x =
     * 540, and stays at 0 until setSize is called.
     */
    private int viewWidth, viewHeight;
    /**
     * Starts true, so the line moves from the first draw.
     */
    private boolean scanAnimate = true;

    public PLSingleHintViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Resources resources = getResources();
        // 初始化 相关Paint对象
        maskPaint = new Paint();
        maskPaint.setColor(resources.getColor(R.color.plate_scan_mask_color));
        linePaint = new Paint();
        linePaint.setColor(resources.getColor(R.color.plate_scan_line_color));
        linePaint.setStrokeWidth(2f);
        linePaint.setAntiAlias(true);
        cornerPaint = new Paint();
        cornerPaint.setColor(resources.getColor(R.color.plate_scan_frame_thick_color));
        cornerPaint.setAntiAlias(true);
        // 初始化 相关尺寸
        density = context.getResources().getDisplayMetrics().density;
        // Sizes are dp values scaled by density and truncated to int; e.g. density 3 gives corner
        // length 60 px, thickness 9 px, side margin 45 px and hint offset 60 px.
        cornerLength = (int) (20 * density);
        cornerThickness = (int) (3 * density);
        marginX = (int) (15 * density);
        hintOffsetY = (int) (20 * density);
        hintOffsetY2 = (int) (45 * density);
        hintText = "请将车牌置于取景框内，领车牌请手动输入";
        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setStrokeWidth(3);
        // The hint text is 12 dp, converted to px for the paint.
        hintPaint.setTextSize(NetworkUtils.dpToPx(context, 12.0F));
        hintPaint.setColor(resources.getColor(R.color.plate_scan_text_color));
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint2.setStrokeWidth(3);
        hintPaint2.setTextSize(NetworkUtils.dpToPx(context, 12.0F));
        hintPaint2.setColor(resources.getColor(R.color.plate_scan_text_color));
        hintPaint2.setTextAlign(Paint.Align.CENTER);
        borderPaint = new Paint();
        borderPaint.setColor(resources.getColor(R.color.plate_scan_frame_color));
    }

    public void setSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public void setScanAnimate(boolean scanAnimate) {
        this.scanAnimate = scanAnimate;
        if (scanAnimate) {
            this.scanLineInitialized = false;
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Frame geometry is recomputed from the canvas size on every draw; e.g. a 1080 x 1920
        // canvas at density 3 gives left 45, right 1035, top 384 and bottom 768.
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // 绘制中间的扫描框，计算有效区
        int left = marginX;
        int top = height / 5;
        int right = width - marginX;
        int bottom = height * 2 / 5;
        frameRect = new Rect(left, top, right, bottom);
        if (!scanLineInitialized) {
            scanLineInitialized = true;
            scanLineY = frameRect.top + 5;
        }
        // 绘制取景框外的遮罩
        // 上
        canvas.drawRect(0, 0, width, frameRect.top, maskPaint);
        // 左
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, maskPaint);
        // 右
        canvas.drawRect(frameRect.right, frameRect.top, width, frameRect.bottom, maskPaint);
        // 下
        canvas.drawRect(0, frameRect.bottom, width, height, maskPaint);
        // 绘制取景框边线
        canvas.drawLine(frameRect.left, frameRect.top + 2, frameRect.right, frameRect.top + 2, linePaint);
        // The horizontal edges sit 2 px inside the frame; the vertical edges lie exactly on it.
        canvas.drawLine(frameRect.left, frameRect.bottom - 2, frameRect.right, frameRect.bottom - 2, linePaint);
        canvas.drawLine(frameRect.left, frameRect.top, frameRect.left, frameRect.bottom, linePaint);
        canvas.drawLine(frameRect.right, frameRect.top, frameRect.right, frameRect.bottom, linePaint);
        // 绘制扫描框边上的四个锁角
        canvas.drawRect(frameRect.left - 2, frameRect.top, frameRect.left + cornerLength - 2, frameRect.top + cornerThickness, cornerPaint);
        // Each corner is two bars, cornerLength long and cornerThickness thick, one along each
        // edge; left corners shift 2 px left and right corners 2 px right so they cover the
        // vertical edge lines.
        canvas.drawRect(frameRect.left - 2, frameRect.top, frameRect.left + cornerThickness - 2, frameRect.top + cornerLength, cornerPaint);
        canvas.drawRect(frameRect.right - cornerLength + 2, frameRect.top, frameRect.right + 2, frameRect.top + cornerThickness, cornerPaint);
        canvas.drawRect(frameRect.right - cornerThickness + 2, frameRect.top, frameRect.right + 2, frameRect.top + cornerLength, cornerPaint);
        canvas.drawRect(frameRect.left - 2, frameRect.bottom - cornerThickness, frameRect.left + cornerLength - 2, frameRect.bottom, cornerPaint);
        canvas.drawRect(frameRect.left - 2, frameRect.bottom - cornerLength, frameRect.left + cornerThickness - 2, frameRect.bottom, cornerPaint);
        canvas.drawRect(frameRect.right - cornerLength + 2, frameRect.bottom - cornerThickness, frameRect.right + 2, frameRect.bottom, cornerPaint);
        canvas.drawRect(frameRect.right - cornerThickness + 2, frameRect.bottom - cornerLength, frameRect.right + 2, frameRect.bottom, cornerPaint);
        // 绘制底部的提示文字
        if (showHint) {
            canvas.drawText(this.hintText, viewWidth / 2, frameRect.bottom + hintOffsetY, this.hintPaint);
        }

        // The line is drawn at its current position before it advances, so the first draw shows it
        // at top + 5.
        canvas.drawLine(frameRect.left, scanLineY, frameRect.right, scanLineY, linePaint);
        // 每次刷新界面，扫描线位置往下移动SPEEN_DISTANCE
        if (scanAnimate) {
            // With top 384 and bottom 768 the line goes 389, 394, and so on; when it reaches 764,
            // which is at least 763, it resets to 389, so 759 is the lowest drawn position.
            scanLineY += SPEEN_DISTANCE;
            if (scanLineY >= frameRect.bottom - 5) {
                scanLineY = frameRect.top + 5;
            }
        }
        // Asks for a redraw limited to the frame rectangle after REFRESH_DELAY ms; since every
        // onDraw posts this again, redraws continue while scanAnimate is false, with the line
        // standing still.
        postInvalidateDelayed(REFRESH_DELAY, frameRect.left, frameRect.top, frameRect.right, frameRect.bottom);
    }

    private boolean showHint = true;

    /**
     * No invalidate here; the change shows on the next onDraw.
     */
    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
    }
}
