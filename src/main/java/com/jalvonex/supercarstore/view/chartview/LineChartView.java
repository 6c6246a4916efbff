/*
 * Draws a line chart of one or two series over tiled fills, with a horizontal grid, x labels along
 * the bottom, y labels ending in k, and a tooltip and dot over one selected point. Geometry is set
 * up in a fixed order. onMeasure stores the view size, onLayout turns it into the baseline and
 * content width, and onDraw divides that space by the label counts before toPixelY maps each value
 * to a pixel. toPixelY also reads maxValue from buildLabels and baseValue from setData, so both
 * must run before the first draw. Touching near a plotted point moves the selection and redraws.
 */
package com.jalvonex.supercarstore.view.chartview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvonex.supercarstore.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import app.util3.DecimalUtils;
import app.util3.ScreenSizeUtils;

/**
 * Touch handling is split in two: dispatchTouchEvent does the hit test, and the view is registered
 * as its own listener so that onTouch claims the events that reach it.
 */
public class LineChartView extends View implements View.OnTouchListener {
    private static final String TAG = LineChartView.class.getSimpleName();
    private ChartStyle style;
    private String[] xLabels;
    private String[] yLabels;
    /**
     * Chart-unit values for the first series, one per x label. toPixelY turns negatives into -1,
     * which skips the line segments on either side, and a stored -1 also skips that point's fill
     * and tooltip.
     */
    private float[] values;
    private float[] secondValues;
    private int selectedIndex = 0;
    /**
     * Unscaled numbers shown in the selected point's tooltip, indexed like values.
     */
    private double[] rawValues;

    private Drawable dotDrawable;
    private Drawable leftTooltip;
    private Drawable rightTooltip;

    private Bitmap fillBitmap;
    private Bitmap secondFillBitmap;
    private Bitmap fillTile;
    private Bitmap secondFillTile;

    /**
     * Scale state read by toPixelY: maxValue comes from buildLabels, baseValue from the first y
     * label in setData, and stepScale from the y step set at the start of each onDraw.
     */
    private BigDecimal maxValue;
    private BigDecimal baseValue;
    private BigDecimal stepScale;
    private LabelFormatter formatter;

    /**
     * Builds label_num evenly spaced labels from zero up to one step short of maxValue, and stores
     * maxValue as the chart's top for toPixelY. For example, maxValue "100" with 4 labels gives a
     * step of 25 and the labels "0", "25", "50", "75". A null input returns an array of nulls and
     * leaves the stored maximum unchanged. A string that is not a decimal number makes the
     * BigDecimal constructor throw.
     */
    public String[] buildLabels(String maxValue, String minValue, int label_num) {
        String[] label = new String[label_num];
        if (null == maxValue || null == minValue) {
            return label;
        }
        BigDecimal max = new BigDecimal(maxValue);
        // The lower bound is fixed at zero, so minValue is used only in the null check.
        BigDecimal min = new BigDecimal(0);
        this.maxValue = max.subtract(min);
        // The quotient is rounded to a MathContext, so a non-terminating quotient, for example
        // max "10" with 3 labels, still gives a step.
        BigDecimal step = max.subtract(min).divide(new BigDecimal(label_num), MathContext.DECIMAL64);
        for (int i = 0; i < label_num; i++) {
            if (i == 0) {
                label[i] = "0";
            } else {
                String s = min.add(step.multiply(new BigDecimal(i + ""))).toString();
                // Labels of 10 or more are cut to whole numbers, so 37.5 shows as "37". Smaller
                // labels go through DecimalUtils with one decimal place.
                if (!TextUtils.isEmpty(s) && Float.valueOf(s) >= 10) {
                    label[i] = (int) (Float.valueOf(s).floatValue()) + "";
                } else {
                    label[i] = DecimalUtils.formatOneDecimal(Float.valueOf(s));
                }
            }
        }
        return label;
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called by both constructors. It loads the dot and tooltip drawables and both fill bitmaps,
     * stores the screen density, and makes the view its own touch listener.
     */
    private void initView() {
        style = new ChartStyle();
        dotDrawable = getResources().getDrawable(R.drawable.line_circle);

        leftTooltip = getResources().getDrawable(R.drawable.line_tips_little_right);
        rightTooltip = getResources().getDrawable(R.drawable.line_tips_little_left);
        if (fillBitmap == null) {
            fillBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.material_line_sectionl);
        }
        if (secondFillBitmap == null) {
            secondFillBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.material_line_sectionl_2);
        }
        style.density = getResources().getDisplayMetrics().density;
        this.setBackgroundColor(style.backgroundColor);
        this.setOnTouchListener(this);
    }

    /**
     * Holds the paints and layout numbers shared by the drawing code. onDraw replaces the dp
     * defaults of xStep and yStep, and baseY, contentWidth and yLabelTop stay zero until
     * initPaints runs.
     */
    private class ChartStyle {
        public Paint labelPaint;
        public Paint valuePaint;
        public Paint axisLabelPaint;
        public Paint series1Paint;
        public Paint series2Paint;
        public Paint dotPaint;
        public Paint borderPaint;
        public Paint gridPaint;

        public int viewWidth, viewHeight;
        public float density;

        public int leftMargin = ScreenSizeUtils.dpToPx(25f);
        public int xStep = ScreenSizeUtils.dpToPx(27f);
        public int yStep = ScreenSizeUtils.dpToPx(30f);
        public int bottomPadding = ScreenSizeUtils.dpToPx(25f);
        public int tooltipGap = ScreenSizeUtils.dpToPx(5f);
        public int baseY;
        public int contentWidth;
        public int yLabelTop;

        public int backgroundColor = getResources().getColor(R.color.company_bg);

        // 折线的属性区域
        public int labelColor = getResources().getColor(R.color.dark_line);
        // 节点的颜色
        public int dotColor = getResources().getColor(R.color.dark_line_light);
        // 第一条折线的颜色
        public int series1Color = getResources().getColor(R.color.dark_orange);
        // 第二条折线的颜色
        public int series2Color = getResources().getColor(R.color.light_green);
        // 值的颜色
        public int valueColor = Color.WHITE;
        // x，y轴标签的颜色
        public int axisColor = getResources().getColor(R.color.line_text);
        // 网格线的颜色
        public int gridColor = getResources().getColor(R.color.line_color);

        /**
         * Derives the drawing area from viewWidth and viewHeight, so it needs onMeasure to have
         * stored them first. It also recreates every paint.
         */
        public void initPaints() {
            // baseY is the pixel row of the x axis, bottomPadding above the view's bottom edge;
            // contentWidth leaves 20dp of the width unused.
            this.baseY = viewHeight - bottomPadding;
            this.contentWidth = viewWidth - ScreenSizeUtils.dpToPx(20f);
            labelPaint = new Paint();
            labelPaint.setColor(labelColor);
            labelPaint.setAntiAlias(true);
            labelPaint.setTextSize(ScreenSizeUtils.dpToPx(15f));
            // yLabelTop is one 15dp text height above the baseline. onDraw splits this height
            // among the y labels to get yStep.
            yLabelTop = baseY - (int) labelPaint.getTextSize();

            valuePaint = new Paint();
            valuePaint.setColor(valueColor);
            valuePaint.setAntiAlias(true);
            valuePaint.setTextSize(ScreenSizeUtils.dpToPx(10f));

            axisLabelPaint = new Paint();
            axisLabelPaint.setColor(axisColor);
            axisLabelPaint.setAntiAlias(true);
            axisLabelPaint.setTextSize(ScreenSizeUtils.spToPx(getContext(), 10f));
            axisLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);// 加粗

            series1Paint = new Paint();
            series1Paint.setColor(series1Color);
            series1Paint.setAntiAlias(true);
            series1Paint.setStrokeWidth(3);

            series2Paint = new Paint();
            series2Paint.setColor(series2Color);
            series2Paint.setStyle(Paint.Style.STROKE);
            series2Paint.setAntiAlias(true);
            series2Paint.setStrokeWidth(3);

            dotPaint = new Paint();
            dotPaint.setColor(dotColor);
            dotPaint.setStyle(Paint.Style.FILL);
            dotPaint.setAntiAlias(true);
            dotPaint.setStrokeWidth(10);

            borderPaint = new Paint();
            borderPaint.setColor(axisColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(4);

            gridPaint = new Paint();
            gridPaint.setColor(gridColor);
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setAntiAlias(true);
            gridPaint.setStrokeWidth(1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Geometry and paints are rebuilt only when the bounds change, using the size onMeasure
        // stored just before.
        if (changed) {
            style.initPaints();
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the measured size is kept here; the derived geometry waits for onLayout.
        style.viewHeight = getMeasuredHeight();
        style.viewWidth = getMeasuredWidth();
    }

    // Maps a value to its y pixel; negative values give -1, failures return the input unchanged
    private float toPixelY(float y) {
        if (y < 0) {
            return -1;
        }
        try {
            // A zero maximum or a zero value both land on the baseline, and this also keeps the
            // later division by maxValue away from zero.
            if (maxValue.floatValue() == 0 || y == 0) {
                return style.baseY;
            }
            int result = 0;
            // Values below the first y label fill part of the bottom grid band, in proportion to y
            // / baseValue. With baseValue 10, stepScale 100 and y 5, the point sits 50 pixels
            // above baseY.
            if (y < baseValue.floatValue()) {
                result = new BigDecimal(y)
                        .divide(baseValue, new MathContext(5, RoundingMode.HALF_EVEN))
                        .multiply(stepScale)
                        .intValue();
                result = style.baseY - result;
            } else {
                // Values at or above the first label are placed in the height above the bottom
                // band, in proportion to (y - baseValue) / maxValue. With baseValue 0, maxValue
                // 100, y 50, yLabelTop 460 and yStep 100, the offset is 0.5 * 360 = 180, so a
                // baseY of 500 gives 320.
                result = new BigDecimal(y)
                        .subtract(baseValue)
                        .divide(maxValue, new MathContext(5, RoundingMode.HALF_EVEN))
                        .multiply(new BigDecimal(style.yLabelTop - style.yStep))
                        .intValue();
                result = style.baseY - result;
            }

            return result;
        } catch (Exception e) {
            return y;
        }
    }

    // Drawable to Bitmap
    private Bitmap drawableToBitmap(Drawable drawable, int w, int h) {
        // Each call renders the drawable into a new w by h bitmap. The bitmap has an alpha channel
        // only when the drawable is not opaque.
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Checks the points of the first series before normal dispatch. The first point within
        // half a step on both axes becomes the selection, and the event is consumed.
        float x = event.getX();
        float y = event.getY();
        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                // Uses the same x position that onDraw uses for point i, so taps line up with the
                // drawn points.
                float dotX = style.leftMargin - ScreenSizeUtils.dpToPx(15f) + (style.xStep) * i;
                float dotY = toPixelY(values[i]);

                if (Math.abs(x - dotX) < style.xStep / 2 && Math.abs(y - dotY) < style.yStep / 2) {
                    this.selectedIndex = i;
                    invalidate();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Stores the arrays as given, with no copy or length check, and then redraws. yLabels must be
     * non-null and its first entry must be a decimal string, because that entry becomes baseValue.
     * selectedIndex is not range-checked; an index that matches no point shows no tooltip.
     */
    public void setData(String[] xLabels, String[] yLabels, float[] value, float[] secondValues, double[] rawValues, int selectedIndex) {
        this.xLabels = xLabels;
        this.yLabels = yLabels;
        this.values = value;
        this.secondValues = secondValues;
        this.rawValues = rawValues;
        this.baseValue = new BigDecimal(this.yLabels[0]);
        this.selectedIndex = selectedIndex;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (xLabels == null || yLabels == null)
            return;

        // Both steps are recomputed on each draw with integer division, so any remainder stays
        // empty. For example, a contentWidth of 1000 with 7 x labels gives an xStep of 142.
        style.xStep = style.contentWidth / xLabels.length;
        style.yStep = style.yLabelTop / yLabels.length;
        // stepScale has to be set here, before any toPixelY call below, because toPixelY uses it
        // for values under baseValue.
        stepScale = new BigDecimal(style.yStep);
        int dLeftMargin = style.leftMargin - ScreenSizeUtils.dpToPx(15f);

        float dBottomTxtLeftMargin = ScreenSizeUtils.dpToPx(10f) + style.axisLabelPaint.measureText("0");
        // Bounds of the fill area, from the top of the y label bands down to yLabelTop. Each fill
        // ShapeDrawable is given these bounds.
        Rect rect = new Rect(dLeftMargin, style.baseY - yLabels.length * style.yStep,
                style.leftMargin + style.contentWidth, style.yLabelTop);
        // 绘制网格线
        for (int i = 0; i < yLabels.length; i++) {
            if (i * style.yStep >= style.yLabelTop)
                break;
            // Row 0 is the baseline itself, so no grid line is drawn there.
            if (i != 0)
                canvas.drawLine(dLeftMargin, style.baseY - i * style.yStep, style.leftMargin + style.contentWidth + ScreenSizeUtils.dpToPx(5f), style.baseY - i * style.yStep, style.gridPaint);
        }
        // 绘制X轴标签
        for (int i = 0; i < xLabels.length; i++) {
            // Stops once a column would start past the view's right edge.
            if (i * style.xStep >= style.viewWidth)
                break;
            // An exception at one index, for example when values or rawValues is shorter than
            // xLabels, is caught. Only the rest of that index's drawing is skipped.
            try {
                String label = xLabels[i];
                float xPos = dLeftMargin + i * style.xStep - ScreenSizeUtils.dpToPx(8f);
                canvas.drawText(label, xPos, style.baseY + dBottomTxtLeftMargin, style.axisLabelPaint);

                float dotX = dLeftMargin + style.xStep * i;
                float dotY = toPixelY(values[i]);
                // 连接两个点之间的折线
                if (i > 0 && toPixelY(values[i - 1]) != -1 && dotY != -1)
                    canvas.drawLine((dLeftMargin + (i - 1) * style.xStep),
                            toPixelY(values[i - 1]), dotX, dotY, style.series1Paint);
                // The fill quad is shaded with the tile through a BitmapShader and drawn as a
                // path.
                if (values[i] != -1) {
                    Path path = new Path();
                    // The fill is a quad from the previous point down to the baseline and across
                    // to this point; the first point has none before it, so its quad is a line.
                    int previous = Math.max(i - 1, 0);
                    path.moveTo(dLeftMargin + previous * style.xStep, style.baseY);
                    path.lineTo(dLeftMargin + i * style.xStep, style.baseY);
                    path.lineTo(dotX, toPixelY(values[i]));
                    path.lineTo((dLeftMargin + previous * style.xStep), toPixelY(values[previous]) != -1 ? toPixelY(values[previous]) : style.baseY);
                    path.close();
                    ShapeDrawable shapeDrawable = new ShapeDrawable(new PathShape(path, style.contentWidth, ScreenSizeUtils.dpToPx(240f)));
                    // The tile is cut from the fill bitmap once, at the size of the first draw,
                    // and every later draw reuses it.
                    if (fillTile == null)
                        fillTile = Bitmap.createBitmap(fillBitmap, dLeftMargin, style.baseY - yLabels.length * style.yStep, style.contentWidth, ScreenSizeUtils.dpToPx(240f));
                    BitmapShader shader = new BitmapShader(fillTile, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
                    shapeDrawable.getPaint().setShader(shader);
                    shapeDrawable.setBounds(rect);
                    canvas.drawPath(path, shapeDrawable.getPaint());
                    // The tooltip shows the raw value, not the plotted one.
                    if (i == selectedIndex) {
                        String curValue = "";
                        boolean isKFlag = false;
                        // Raw values of a million or more are divided by 1000, formatted with two
                        // decimals and given a K, so 2500000 is formatted from 2500. Smaller
                        // values use their double text, and both cases have trailing zeros
                        // stripped.
                        if (rawValues.length > 0 && rawValues[i] >= 1000000) {
                            curValue = DecimalUtils.formatTwoDecimals(rawValues[i] / 1000);
                            isKFlag = true;
                        } else {
                            curValue = String.valueOf(rawValues[i]);
                        }
                        curValue = DecimalUtils.stripTrailingZeros(curValue);
                        if (isKFlag) {
                            curValue += "K";
                        } else {
                            curValue += "";
                        }
                        // The text width is estimated as its length times the width of its first
                        // character, and half of that width is used to centre the text on the
                        // point.
                        String curValue1 = "" + curValue.charAt(0);
                        float curWidth = style.valuePaint.measureText(curValue1);
                        float textHalfWidth = curValue.length() * curWidth / 2;
                        if (curValue.length() >= 6) {
                            style.valuePaint.setTextSize(ScreenSizeUtils.dpToPx(10f));
                        }
                        // The first five points place the 60 by 30dp bubble to the right of the
                        // point, and later points place it to the left. Texts of six or more
                        // characters move less to the right or further to the left. A zero value
                        // raises the text 4 pixels more.
                        if (selectedIndex == 0 || selectedIndex == 1 || selectedIndex == 2 || selectedIndex == 3 || selectedIndex == 4) {
                            canvas.drawBitmap(drawableToBitmap(rightTooltip, ScreenSizeUtils.dpToPx(60f), ScreenSizeUtils.dpToPx(30f)),
                                    (dLeftMargin + i * style.xStep) - textHalfWidth + ScreenSizeUtils.dpToPx(22f),
                                    dotY - curWidth - (2 * style.tooltipGap) - 1 * ScreenSizeUtils.dpToPx(20f), style.dotPaint);
                            if (curValue.length() >= 6) {
                                canvas.drawText(curValue, (dLeftMargin + i * style.xStep) - textHalfWidth + ScreenSizeUtils.dpToPx(30f),
                                        dotY - ScreenSizeUtils.dpToPx(5f) - (values[i] == 0 ? style.tooltipGap + 4 : style.tooltipGap) - 1 * ScreenSizeUtils.dpToPx(7f), style.valuePaint);
                            } else {
                                canvas.drawText(curValue, (dLeftMargin + i * style.xStep) - textHalfWidth + ScreenSizeUtils.dpToPx(40f),
                                        dotY - ScreenSizeUtils.dpToPx(5f) - (values[i] == 0 ? style.tooltipGap + 4 : style.tooltipGap) - 1 * ScreenSizeUtils.dpToPx(7f), style.valuePaint);
                            }

                        } else {
                            canvas.drawBitmap(drawableToBitmap(leftTooltip, ScreenSizeUtils.dpToPx(60f), ScreenSizeUtils.dpToPx(30f)),
                                    (dLeftMargin + i * style.xStep) - textHalfWidth - ScreenSizeUtils.dpToPx(42f), dotY - curWidth - (2 * style.tooltipGap) - 1 * ScreenSizeUtils.dpToPx(20f), style.dotPaint);
                            if (curValue.length() >= 6) {
                                canvas.drawText(curValue, (dLeftMargin + i * style.xStep) - textHalfWidth - ScreenSizeUtils.dpToPx(35f),
                                        dotY - ScreenSizeUtils.dpToPx(5f) - (values[i] == 0 ? style.tooltipGap + 4 : style.tooltipGap) - 1 * ScreenSizeUtils.dpToPx(7f), style.valuePaint);
                            } else {
                                canvas.drawText(curValue, (dLeftMargin + i * style.xStep) - textHalfWidth - ScreenSizeUtils.dpToPx(20f),
                                        dotY - ScreenSizeUtils.dpToPx(5f) - (values[i] == 0 ? style.tooltipGap + 4 : style.tooltipGap) - 1 * ScreenSizeUtils.dpToPx(7f), style.valuePaint);
                            }

                        }
                        if (formatter != null) {
                            formatter.format(curValue);
                        }
                        // The 15dp dot bitmap is drawn last, so it sits on top of the line, fill
                        // and tooltip. It is offset 8dp up and left to centre it on the point.
                        canvas.drawBitmap(drawableToBitmap(dotDrawable, ScreenSizeUtils.dpToPx(15f), ScreenSizeUtils.dpToPx(15f)),
                                (dLeftMargin + i * style.xStep) - ScreenSizeUtils.dpToPx(8f), dotY - ScreenSizeUtils.dpToPx(8f), style.dotPaint);
                    }
                }

            } catch (Exception e) {
            }
        }
        // 如果有2条折线，绘制第2条
        if (secondValues != null && secondValues.length > 0) {
            // The second series repeats the first pass with its own paint and tile and no tooltip,
            // and it redraws the x labels on top of the first series' fill.
            for (int i = 0; i < xLabels.length; i++) {
                if (i * style.xStep >= style.viewWidth)
                    break;
                try {
                    String label = xLabels[i];
                    float xPos = dLeftMargin + i * style.xStep - ScreenSizeUtils.dpToPx(8f);
                    canvas.drawText(label, xPos, style.baseY + dBottomTxtLeftMargin, style.axisLabelPaint);

                    float dotX = dLeftMargin + style.xStep * i;
                    float dotY = toPixelY(secondValues[i]);
                    if (i > 0 && toPixelY(secondValues[i - 1]) != -1 && dotY != -1) {
                        canvas.drawLine((dLeftMargin + (i - 1) * style.xStep), toPixelY(secondValues[i - 1]), dotX, dotY, style.series2Paint);
                    }
                    if (secondValues[i] != -1) {
                        Path path = new Path();
                        // The quad always starts one step to the left. At i = 0 the read of
                        // secondValues[i - 1] throws, and the catch skips that point's fill.
                        path.moveTo(dLeftMargin + (i - 1) * style.xStep, style.baseY);
                        path.lineTo(dLeftMargin + i * style.xStep, style.baseY);
                        path.lineTo(dotX, toPixelY(secondValues[i]));
                        path.lineTo((dLeftMargin + (i - 1) * style.xStep), toPixelY(secondValues[i - 1]) != -1 ? toPixelY(secondValues[i - 1]) : style.baseY);
                        path.close();
                        ShapeDrawable shapeDrawable = new ShapeDrawable(new PathShape(path, style.contentWidth, ScreenSizeUtils.dpToPx(240f)));
                        // Cut once from the second fill bitmap, like fillTile.
                        if (secondFillTile == null)
                            secondFillTile = Bitmap.createBitmap(secondFillBitmap, dLeftMargin, style.baseY - yLabels.length * style.yStep, style.contentWidth, ScreenSizeUtils.dpToPx(240f));
                        BitmapShader shader = new BitmapShader(secondFillTile, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
                        shapeDrawable.getPaint().setShader(shader);
                        shapeDrawable.setBounds(rect);
                        canvas.drawPath(path, shapeDrawable.getPaint());
                        canvas.drawCircle(dLeftMargin + i * style.xStep, dotY, 0, style.dotPaint);
                    }
                } catch (Exception e) {
                }
            }
        }

        // 绘制Y轴标签
        for (int i = 0; i < yLabels.length; i++) {
            // Y labels are drawn after the fills, so they sit on top of them. Each label is 5
            // pixels right of the left edge and 5 pixels above its grid row.
            if (i * style.yStep >= style.yLabelTop)
                break;
            try {
                String label = yLabels[i];
                // Empty labels skip the formatter, and every label, formatted or not, then gets a
                // k suffix.
                if (formatter != null && !"".equals(label)) {
                    label = formatter.format(label);
                }
                label = label + "k";
                canvas.drawText(label, dLeftMargin + 5, (style.baseY - i * style.yStep) - 5, style.axisLabelPaint);
            } catch (Exception e) {
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Optional hook that turns y label text into display text; the selected tooltip value is also
     * passed to it.
     */
    public interface LabelFormatter {

        public String format(String label);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true stops onTouchEvent from running and keeps the rest of the gesture coming
        // to this view, where dispatchTouchEvent tests it against the points.
        return true;
    }

}
