/*
 * Lays three 200×50 children, each with a 10 px right margin, into a FlexboxLayout that is 480
 * wide with no height limit, then checks where they land. The first two share one line and the
 * third wraps onto a second line.
 */
package com.google.android.flexbox;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Flexbox stand-in lays labels out in a row and wraps the one that no longer fits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlexboxLayoutWrapTest {

    @Test
    public void childrenThatPassTheRightEdgeWrapOntoANewLine() {
        FlexboxLayout layout = new FlexboxLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            View label = new View(RuntimeEnvironment.getApplication());
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(200, 50);
            // With its margin each child takes 210 px: two take 420, which fits in 480, but a
            // third would need 630, so it wraps.
            lp.rightMargin = 10;
            layout.addView(label, lp);
        }
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        assertEquals(100, layout.getMeasuredHeight());
        assertEquals(0, layout.getChildAt(0).getLeft());
        // The second child starts at 210, which is the first child's width plus that child's right
        // margin.
        assertEquals(210, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(1).getTop());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(50, layout.getChildAt(2).getTop());
    }
}
