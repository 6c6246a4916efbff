/*
 * Draws the same scanning overlay as PLSingleHintViewfinderView, with mask, frame edges, corner
 * brackets and a looping scan line, but with two hint lines below the frame centered on the canvas
 * width rather than a width supplied from outside. It has no setters, so the hints are always
 * shown and the scan line always animates. onDraw reschedules its own redraw of the frame area
 * every REFRESH_DELAY ms.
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

public final class PLViewfinderView extends View {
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
     * Offset of the second hint line below the frame; static, so every instance shares the value
     * set by the latest constructor.
     */
    private static int hintOffsetY2;
    //当前的扫描线y坐标
    private int scanLineY;
    private Paint cornerPaint;
    private Paint borderPaint;
    private Rect frameRect;
    private Context context;
    private String hintText, hintText2;
    private Paint hintPaint, hintPaint2;
    /**
     * Static, so the last view constructed sets it for all instances.
     */
    private static float density;
    /**
     * Holds the full canvas width despite its name; onDraw halves it when placing the hint text.
     */
    private int centerX;
    private boolean scanAnimate = true;

    public PLViewfinderView(Context context, AttributeSet attrs) {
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
        // Sizes are dp values times density, truncated; e.g. density 2 gives corner length 40,
        // thickness 6, side margin 30, hint offsets 40 and 90 px.
        cornerLength = (int) (20 * density);
        cornerThickness = (int) (3 * density);
        marginX = (int) (15 * density);
        hintOffsetY = (int) (20 * density);
        hintOffsetY2 = (int) (45 * density);
        hintText = "请将车牌置于取景框内，完成扫描 ";
        hintText2 = "领车牌请手动输入";
        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setStrokeWidth(3);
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

    @Override
    public void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // 绘制中间的扫描框，计算有效区
        int left = marginX;
        // E.g. a 720 x 1280 canvas at density 2 gives left 30, right 690, top 256 and bottom 512,
        // so the frame spans the second fifth of the height.
        int top = height / 5;
        int right = width - marginX;
        int bottom = height * 2 / 5;
        frameRect = new Rect(left, top, right, bottom);
        if (!scanLineInitialized) {
            scanLineInitialized = true;
            // Runs only on the first draw, since nothing here clears the flag.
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
        // Each corner is two bars along its edges, shifted 2 px outward horizontally so they cover
        // the vertical edge lines.
        canvas.drawRect(frameRect.left - 2, frameRect.top, frameRect.left + cornerThickness - 2, frameRect.top + cornerLength, cornerPaint);
        canvas.drawRect(frameRect.right - cornerLength + 2, frameRect.top, frameRect.right + 2, frameRect.top + cornerThickness, cornerPaint);
        canvas.drawRect(frameRect.right - cornerThickness + 2, frameRect.top, frameRect.right + 2, frameRect.top + cornerLength, cornerPaint);
        canvas.drawRect(frameRect.left - 2, frameRect.bottom - cornerThickness, frameRect.left + cornerLength - 2, frameRect.bottom, cornerPaint);
        canvas.drawRect(frameRect.left - 2, frameRect.bottom - cornerLength, frameRect.left + cornerThickness - 2, frameRect.bottom, cornerPaint);
        canvas.drawRect(frameRect.right - cornerLength + 2, frameRect.bottom - cornerThickness, frameRect.right + 2, frameRect.bottom, cornerPaint);
        canvas.drawRect(frameRect.right - cornerThickness + 2, frameRect.bottom - cornerLength, frameRect.right + 2, frameRect.bottom, cornerPaint);
        // 绘制底部的提示文字
        centerX = width;
        if (showHint) {
            canvas.drawText(this.hintText, centerX / 2, frameRect.bottom + hintOffsetY, this.hintPaint);
            canvas.drawText(this.hintText2, centerX / 2, frameRect.bottom + hintOffsetY2, hintPaint2);
        }

        canvas.drawLine(frameRect.left, scanLineY, frameRect.right, scanLineY, linePaint);
        // 每次刷新界面，扫描线位置往下移动SPEEN_DISTANCE
        if (scanAnimate) {
            // With top 256 and bottom 512 the line starts at 261 and steps by 5; on reaching 511,
            // which is at least 507, it resets to 261, so 506 is the lowest drawn position.
            scanLineY += SPEEN_DISTANCE;
            if (scanLineY >= frameRect.bottom - 5) {
                scanLineY = frameRect.top + 5;
            }
        }
        // Every draw schedules the next redraw of the frame rectangle after REFRESH_DELAY ms, so
        // the animation never stops while the view is drawn.
        postInvalidateDelayed(REFRESH_DELAY, frameRect.left, frameRect.top, frameRect.right, frameRect.bottom);
    }

    /**
     * Always true here; no member changes it.
     */
    private boolean showHint = true;
}
