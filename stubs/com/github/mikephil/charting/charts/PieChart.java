/*
 * Stand-in for MPAndroidChart's PieChart (the chart library is not served here): a plain View.
 * From the entries of its data it computes the slices, each entry's share of the sum of all
 * values as its share of the full circle, drawn clockwise from the rotation angle; it draws them
 * with their colours, the highlighted slice moved out, the hole and the centre text, and the
 * entry labels and values when enabled. A tap on a slice highlights it and tells the listener
 * (Highlight x = the slice's index); a tap beside the pie tells it nothing was selected.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {

    /**
     * The description and legend are kept for the caller to configure, but onDraw never draws
     * them, whereas MPAndroidChart draws both.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private PieData data;
    private float[] drawAngles = new float[0];
    private int highlighted = -1;
    private OnChartValueSelectedListener listener;

    private boolean usePercentValues;
    private float[] extraOffsets = new float[4];
    private CharSequence centerText = "";
    private Typeface centerTextTypeface;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadiusPercent = 50f;
    private int transparentCircleColor = Color.WHITE;
    private float transparentCircleRadiusPercent = 55f;
    private String noDataText = "No chart data available.";
    private float rotationAngle = 270f;
    private boolean drawSliceText = true;
    private boolean highlightPerTap = true;
    private int entryLabelColor = Color.WHITE;
    private Typeface entryLabelTypeface;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        List<PieEntry> entries = entries();
        float sum = 0f;
        for (PieEntry e : entries) sum += Math.abs(e.getY());
        drawAngles = new float[entries.size()];
        for (int i = 0; i < drawAngles.length; i++) {
            drawAngles[i] = sum == 0f ? 0f : Math.abs(entries.get(i).getY()) / sum * 360f;
        }
        invalidate();
    }

    private List<PieEntry> entries() {
        PieDataSet set = data == null ? null : data.getDataSet();
        return set == null ? java.util.Collections.<PieEntry>emptyList() : set.getEntries();
    }

    private float sum() {
        float sum = 0f;
        for (PieEntry e : entries()) sum += Math.abs(e.getY());
        return sum;
    }

    /**
     * Only marks the slice and redraws; MPAndroidChart's two-argument highlightValue also tells
     * the selection listener. An index outside the slices clears the highlight.
     */
    public void highlightValue(float x, int dataSetIndex) {
        int index = (int) x;
        highlighted = index >= 0 && index < drawAngles.length ? index : -1;
        invalidate();
    }

    public void highlightValues(Highlight[] highlights) {
        // Only the first highlight's x is used; MPAndroidChart highlights every entry of the
        // array. A null or empty array clears the highlight.
        highlighted = highlights == null || highlights.length == 0 ? -1 : (int) highlights[0].getX();
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    /** Draws at once: the plain stand-in runs no entrance animation. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /** Extra space (dp) around the pie: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets = new float[]{left, top, right, bottom};
    }

    /** The plain stand-in does not spin, so there is nothing to slow down. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock (-90: at the top). */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    /** The plain stand-in is never turned by touch. */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        entryLabelTypeface = typeface;
    }

    public void setEntryLabelTextSize(float sizeDp) {
        entryLabelTextSize = sizeDp;
    }

    /** The square the pie is drawn in, inside the padding and the extra offsets. */
    private RectF circleBox() {
        float left = getPaddingLeft() + extraOffsets[0] * density;
        float top = getPaddingTop() + extraOffsets[1] * density;
        float right = getWidth() - getPaddingRight() - extraOffsets[2] * density;
        float bottom = getHeight() - getPaddingBottom() - extraOffsets[3] * density;
        float shift = data == null ? 0f : data.getDataSet().getSelectionShift() * density;
        float radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f - shift);
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        return new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    /** The slice under a point of the view, or -1 when the point is beside the pie. */
    private int sliceAt(float x, float y) {
        RectF box = circleBox();
        float dx = x - box.centerX(), dy = y - box.centerY();
        if (Math.sqrt(dx * dx + dy * dy) > box.width() / 2f) return -1;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
        angle = ((angle % 360f) + 360f) % 360f;
        float start = 0f;
        for (int i = 0; i < drawAngles.length; i++) {
            if (angle >= start && angle < start + drawAngles[i]) return i;
            start += drawAngles[i];
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTap || data == null) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int index = sliceAt(event.getX(), event.getY());
            if (index < 0) {
                highlighted = -1;
                if (listener != null) listener.onNothingSelected();
            } else {
                // A second tap on the slice already highlighted selects it again; in
                // MPAndroidChart such a tap clears the highlight and reports nothing selected.
                highlighted = index;
                if (listener != null) listener.onValueSelected(entries().get(index), new Highlight(index, 0));
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<PieEntry> entries = entries();
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Shows the no-data text also when the data has no entries or its values sum to zero;
        // MPAndroidChart shows it only while no data is set.
        if (entries.isEmpty() || sum() == 0f) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(12f * density);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        PieDataSet set = data.getDataSet();
        RectF box = circleBox();
        float radius = box.width() / 2f;
        float start = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < drawAngles.length; i++) {
            RectF arc = new RectF(box);
            if (i == highlighted) {
                double mid = Math.toRadians(start + drawAngles[i] / 2f);
                float shift = set.getSelectionShift() * density;
                arc.offset((float) Math.cos(mid) * shift, (float) Math.sin(mid) * shift);
            }
            paint.setColor(set.getColor(i));
            // The slice space is taken as degrees of arc, capped at half the slice; MPAndroidChart
            // reads it in dp. A lone slice gets no gap.
            float gap = drawAngles.length > 1 ? Math.min(set.getSliceSpace(), drawAngles[i] / 2f) : 0f;
            canvas.drawArc(arc, start + gap / 2f, drawAngles[i] - gap, true, paint);
            start += drawAngles[i];
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(100);
            canvas.drawCircle(box.centerX(), box.centerY(), radius * transparentCircleRadiusPercent / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(box.centerX(), box.centerY(), radius * holeRadiusPercent / 100f, paint);
        }
        drawSliceTexts(canvas, box, entries);
        if (drawCenterText && !TextUtils.isEmpty(centerText)) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(12f * density);
            textPaint.setTypeface(centerTextTypeface);
            String[] lines = centerText.toString().split("\n");
            float lineHeight = textPaint.getFontSpacing();
            float y = box.centerY() - lineHeight * (lines.length - 1) / 2f;
            for (String line : lines) {
                canvas.drawText(line, box.centerX(), y, textPaint);
                y += lineHeight;
            }
        }
    }

    /** Entry labels (when slice text is on) and values (when the data draws values), mid-slice. */
    private void drawSliceTexts(Canvas canvas, RectF box, List<PieEntry> entries) {
        boolean values = data.isDrawValuesEnabled();
        if (!drawSliceText && !values) return;
        float radius = box.width() / 2f;
        float inner = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        float textRadius = (radius + inner) / 2f;
        float sum = sum();
        float start = rotationAngle;
        for (int i = 0; i < drawAngles.length; i++) {
            double mid = Math.toRadians(start + drawAngles[i] / 2f);
            float x = box.centerX() + (float) Math.cos(mid) * textRadius;
            float y = box.centerY() + (float) Math.sin(mid) * textRadius;
            // Here the label sits above the value, one line apart; MPAndroidChart draws the value
            // first and the label a line below it.
            if (drawSliceText && entries.get(i).getLabel() != null) {
                textPaint.setColor(entryLabelColor);
                textPaint.setTypeface(entryLabelTypeface);
                textPaint.setTextSize(entryLabelTextSize * density);
                canvas.drawText(entries.get(i).getLabel(), x, y, textPaint);
                y += textPaint.getFontSpacing();
            }
            if (values) {
                float value = usePercentValues ? entries.get(i).getY() / sum * 100f : entries.get(i).getY();
                String text = data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
                textPaint.setColor(data.getValueTextColor());
                textPaint.setTypeface(data.getValueTypeface());
                textPaint.setTextSize(data.getValueTextSize() * density);
                canvas.drawText(text, x, y, textPaint);
            }
            start += drawAngles[i];
        }
    }
}
