/*
 * Drives the pull-to-refresh list with synthetic finger drags and checks, through a shared call
 * log, when its refresh listeners fire. setUp gives each test a fresh list laid out inside an
 * activity. Each test registers a listener that appends to calls, then uses drag, which sends
 * down, move and up events and drains the main looper so posted work runs before the asserts. The
 * cases cover a pull from the top, a pull from the bottom in end-only mode, a pull while scrolled
 * into the middle, and a pull too short to trigger.
 */
package com.jalvonex.supercarstore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Pulling a list calls its refresh listener; onRefreshComplete puts it back at rest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {
    private PullToRefreshListView listView;
    /**
     * Log of listener calls; JUnit makes a new instance for each test method, so it starts empty
     * in every test.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new PullToRefreshListView(activity, null);
        // The fixed 480 by 800 size gives the list real bounds for the 600-pixel drags in the
        // tests to move within.
        activity.setContentView(listView, new ViewGroup.LayoutParams(480, 800));
        // Draining the main looper lets layout finish before any drag is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends ACTION_DOWN at fromY, ten evenly spaced ACTION_MOVE events 10 ms apart, then ACTION_UP
     * at toY. For drag(100, 700) the moves land at 160, 220, and so on up to 700.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            listView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 240, y, 0));
        }
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 240, toY, 0));
        // Idling after the release runs any work it posted to the main thread before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullFromStartRefreshesOnceAndCompleteResets() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("refresh");
            }
        });

        drag(100, 700);

        assertEquals(1, calls.size());
        assertTrue(listView.isRefreshing());
        // onRefreshComplete is what ends refreshing; the idle after it lets the list settle back
        // to a scroll of 0.
        listView.onRefreshComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(listView.isRefreshing());
        assertEquals(PullToRefreshBase.State.RESET, listView.getState());
        assertEquals(0, listView.getScrollY());
    }

    @Test
    public void pullFromEndTellsTheListenerWhichEdge() {
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });

        // In end-only mode a downward pull from the top must not refresh at all.
        drag(100, 700);
        assertTrue(calls.isEmpty());
        // The upward pull reaches onPullUpToRefresh; OnRefreshListener2 is how the listener learns
        // which edge was pulled.
        drag(700, 100);
        assertEquals("[up]", calls.toString());
    }

    @Test
    public void pullDownInTheMiddleOfTheRowsScrollsInsteadOfRefreshing() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            rows.add("row " + i);
        }
        listView.setAdapter(new ArrayAdapter<String>(listView.getContext(), android.R.layout.simple_list_item_1, rows));
        // Selecting row 50 moves the list off its first row, so the downward drag scrolls the rows
        // instead of pulling the header.
        listView.getRefreshableView().setSelection(50);
        shadowOf(Looper.getMainLooper()).idle();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("refresh");
            }
        });

        drag(100, 700);

        assertTrue(calls.isEmpty());
        assertFalse(listView.isRefreshing());
    }

    @Test
    public void pullShorterThanTheHeaderDoesNotRefresh() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("refresh");
            }
        });

        // A 30-pixel drag, so the list must spring back to a scroll of 0 without calling the
        // listener.
        drag(100, 130);

        assertTrue(calls.isEmpty());
        assertFalse(listView.isRefreshing());
        assertEquals(0, listView.getScrollY());
    }
}
