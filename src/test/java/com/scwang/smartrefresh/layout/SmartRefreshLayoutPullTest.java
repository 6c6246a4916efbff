/*
 * Drives the refresh layout with synthetic drags and logs listener calls into calls. setUp sizes
 * the layout around one plain child and leaves both pulls disabled; each test then enables the
 * pull it needs. drag sends its events straight to dispatchTouchEvent without idling a looper, so
 * the asserts follow the gestures directly.
 */
package com.scwang.smartrefresh.layout;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The refresh layout stand-in set up as the goods list sets it up (setEnableRefresh(false),
 * setEnableLoadMore(false), a load-more and a refresh listener): a pull calls the matching
 * listener only while that pull is enabled, and once until the matching finish call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartRefreshLayoutPullTest {

    private SmartRefreshLayout layout;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        layout = new SmartRefreshLayout(RuntimeEnvironment.getApplication());
        // A plain view serves as the content being dragged.
        layout.addView(new View(RuntimeEnvironment.getApplication()));
        // Measured and laid out by hand because the layout is attached to no window, which gives
        // it a 480 by 800 size.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        layout.setEnableRefresh(false);
        layout.setEnableLoadMore(false);
        layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                calls.add("loadMore");
            }
        });
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                calls.add("refresh");
            }
        });
    }

    /**
     * Sends ACTION_DOWN, four evenly spaced moves 20 ms apart, and ACTION_UP. drag(600, 100) moves
     * through 475, 350, 225 and 100, which is an upward pull.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            float y = fromY + (toY - fromY) * i / 4;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 240, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 240, toY, 0));
    }

    @Test
    public void pullsCallNothingWhileDisabled() {
        // An upward and a downward pull while both directions are disabled.
        drag(600, 100);
        drag(100, 600);
        assertEquals("[]", calls.toString());
    }

    @Test
    public void pullUpLoadsMoreOnceUntilFinished() {
        layout.setEnableLoadMore(true);
        drag(600, 100);
        // A second pull before finishLoadMore must not call the listener again.
        drag(600, 100);
        assertEquals("[loadMore]", calls.toString());
        layout.finishLoadMore();
        drag(600, 100);
        assertEquals("[loadMore, loadMore]", calls.toString());
    }

    @Test
    public void pullDownRefreshesOnceUntilFinishedAndAShortPullDoesNothing() {
        layout.setEnableRefresh(true);
        // A 20-pixel pull, which is expected to call nothing.
        drag(100, 120);
        assertEquals("[]", calls.toString());
        drag(100, 600);
        drag(100, 600);
        assertEquals("[refresh]", calls.toString());
        // finishRefresh ends the refresh, so the next full pull calls the listener again.
        layout.finishRefresh();
        drag(100, 600);
        assertEquals("[refresh, refresh]", calls.toString());
    }
}
