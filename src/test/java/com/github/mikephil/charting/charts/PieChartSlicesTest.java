/*
 * Builds a 400×400 PieChart with four entries whose values sum to 100, turned to -90 and set to
 * highlight on tap, and records each selection its listener reports. Taps are synthesised as a
 * touch down and up at a given clock angle, 100 px from the centre, so each tap names the slice
 * under that angle. From the recorded indices and labels the tests read back how far each slice
 * reaches. A tap in a corner, outside the circle, must report no selection.
 */
package com.github.mikephil.charting.charts;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The pie stand-in set up as the client analysis screen sets it up (percent entries, rotation
 * -90, tap to highlight): each slice takes its value's share of the whole circle, read back
 * through the taps the screen listens to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PieChartSlicesTest {

    private PieChart chart;
    private final List<String> selected = new ArrayList<String>();

    @Before
    public void setUp() {
        chart = new PieChart(RuntimeEnvironment.getApplication());
        // The turn of -90 moves the first slice's start from three o'clock to twelve, which the
        // clock angles in the tests assume.
        chart.setRotationAngle(-90);
        chart.setHighlightPerTapEnabled(true);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Each selection is recorded as "index:label", with the highlight's x used as the
                // entry's index.
                selected.add((int) h.getX() + ":" + ((PieEntry) e).getLabel());
            }

            @Override
            public void onNothingSelected() {
                selected.add("none");
            }
        });
        List<PieEntry> values = new ArrayList<PieEntry>();
        // The values sum to 100, so each one is its percent share, and its angle is the value
        // times 3.6: 25 gives 90°, 40 gives 144° and 10 gives 36°.
        values.add(new PieEntry(25f, "A"));
        values.add(new PieEntry(25f, "B"));
        values.add(new PieEntry(40f, "C"));
        values.add(new PieEntry(10f, "D"));
        chart.setData(new PieData(new PieDataSet(values, "levels")));
        // A 400×400 layout puts the centre at (200, 200), which tapAt builds on.
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 400);
    }

    /** Taps the chart at a point at the given angle (degrees clockwise from twelve o'clock), 100 px from the centre. */
    private void tapAt(double degreesFromTop) {
        // Subtracting 90 turns a clock angle into a screen angle, where 0 is the +x axis and y
        // grows downward, so rising angles go clockwise; 0° gives (200, 100), straight up.
        double rad = Math.toRadians(degreesFromTop - 90);
        float x = 200 + (float) (Math.cos(rad) * 100), y = 200 + (float) (Math.sin(rad) * 100);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a single tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void slicesFollowTheirShareOfTheWholeClockwiseFromTheTop() {
        // A 25 % (0-90), B 25 % (90-180), C 40 % (180-324), D 10 % (324-360)
        tapAt(5);
        // The taps are chosen near the edges: 85 and 95 sit either side of the A/B border at 90°,
        // 320 and 330 either side of the C/D border at 324°, and 359 sits just before the circle
        // closes.
        tapAt(85);
        tapAt(95);
        tapAt(200);
        tapAt(320);
        tapAt(330);
        tapAt(359);
        assertEquals("[0:A, 0:A, 1:B, 2:C, 2:C, 3:D, 3:D]", selected.toString());
    }

    @Test
    public void aTapBesideThePieSelectsNothing() {
        long now = SystemClock.uptimeMillis();
        // The corner point (2, 2) lies outside the circle, so the listener reports that nothing is
        // selected.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, 2, 0));
        assertEquals("[none]", selected.toString());
    }
}
