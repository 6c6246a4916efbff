package com.jalvonex.supercarstore.testing;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * Test helper: what a user can't use on a laid-out screen. A control (a view that takes a tap, a
 * text field, or a text that shows words) that is shown but 0 px, that lies off the window where
 * nothing scrolls it in, or whose words are drawn in its background's colour.
 */
public final class ScreenCheck {
    private ScreenCheck() {
    }

    /** Adds a line to faults for each control under root that a user can't see or reach. */
    public static void faults(String screen, View root, List<String> faults) {
        walk(screen, root, root, false, faults);
    }

    private static void walk(String screen, View root, View view, boolean scrolled, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (isControl(view)) {
            int[] xy = at(view);
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(screen + ": " + name(view) + " is " + view.getWidth() + "x" + view.getHeight() + " px");
            } else if (!scrolled && (xy[0] >= root.getWidth() || xy[1] >= root.getHeight()
                    || xy[0] + view.getWidth() <= 0 || xy[1] + view.getHeight() <= 0)) {
                faults.add(screen + ": " + name(view) + " is off the screen at " + xy[0] + "," + xy[1]);
            } else if (clipped(view)) {
                if (!scrolled) {
                    faults.add(screen + ": " + name(view) + " is cut away by its parent");
                }
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0
                    && Integer.valueOf(((TextView) view).getCurrentTextColor()).equals(background(view))) {
                faults.add(screen + ": " + name(view) + " is written in its background's colour");
            } else if (view.hasOnClickListeners()) {
                int x = xy[0] + view.getWidth() / 2;
                int y = xy[1] + view.getHeight() / 2;
                View touched = touched(root, x, y);
                if (touched != null && !within(touched, view) && !within(view, touched) && !outside(view, x, y)) {
                    faults.add(screen + ": " + name(view) + " is covered by " + name(touched));
                }
            }
        }
        if (view instanceof ViewGroup) {
            boolean scrolls = scrolled || view instanceof AbsListView || view instanceof ScrollView
                    || view instanceof HorizontalScrollView || view instanceof RecyclerView
                    || view instanceof ViewPager || view.getClass().getSimpleName().contains("Scroll");
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(screen, root, group.getChildAt(i), scrolls, faults);
            }
        }
    }

    /** The view that a touch at that point of the window goes to: the topmost one there that takes touches. */
    private static View touched(View view, int x, int y) {
        int[] xy = at(view);
        if (view.getVisibility() != View.VISIBLE || x < xy[0] || y < xy[1]
                || x >= xy[0] + view.getWidth() || y >= xy[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = touched(group.getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** Where the view lies in its window (or in its top parent, before it is shown), as laid out and scrolled. */
    private static int[] at(View view) {
        int[] xy = {view.getLeft(), view.getTop()};
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            xy[0] += parent.getLeft() - parent.getScrollX();
            xy[1] += parent.getTop() - parent.getScrollY();
        }
        return xy;
    }

    /** True when a parent cuts the view wholly away: where nothing scrolls it in (a pager's page to the side), no one sees it. */
    private static boolean clipped(View view) {
        int[] xy = at(view);
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            int[] p = at(parent);
            if (xy[0] >= p[0] + parent.getWidth() || xy[1] >= p[1] + parent.getHeight()
                    || xy[0] + view.getWidth() <= p[0] || xy[1] + view.getHeight() <= p[1]) {
                return true;
            }
        }
        return false;
    }

    /** True where a parent shows none of that point: its middle lies scrolled out of a scroller's sight. */
    private static boolean outside(View view, int x, int y) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            int[] at = at(parent);
            if (x < at[0] || y < at[1] || x >= at[0] + parent.getWidth() || y >= at[1] + parent.getHeight()) {
                return true;
            }
        }
        return false;
    }

    private static boolean within(View view, View outer) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == outer) {
                return true;
            }
        }
        return false;
    }

    private static boolean isControl(View view) {
        if (view instanceof ViewGroup && !shows((ViewGroup) view)) {
            return false; // a panel with nothing in it that only holds taps back
        }
        if (view.hasOnClickListeners() || view instanceof EditText || view instanceof CompoundButton) {
            return true;
        }
        return view instanceof TextView && ((TextView) view).getText().length() > 0;
    }

    private static boolean shows(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() != View.GONE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The colour that shows behind the view: its own plain background, or the nearest one drawn
     * beneath its middle, by a parent or by a view laid under it before it (a picked day's disc);
     * null where a picture or shape lies there, whose colour this can't tell.
     */
    private static Integer background(View view) {
        int[] xy = at(view);
        int x = xy[0] + view.getWidth() / 2;
        int y = xy[1] + view.getHeight() / 2;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            Integer colour = plain(v);
            if (colour != null || v.getBackground() != null) {
                return colour;
            }
            if (v.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) v.getParent();
                for (int i = parent.indexOfChild(v) - 1; i >= 0; i--) {
                    View under = parent.getChildAt(i);
                    int[] at = at(under);
                    if (under.getVisibility() == View.VISIBLE && under.getBackground() != null && x >= at[0] && y >= at[1] && x < at[0] + under.getWidth() && y < at[1] + under.getHeight()) {
                        return plain(under);
                    }
                }
            }
        }
        return 0xFFFFFFFF;
    }

    private static Integer plain(View v) {
        Drawable drawn = v.getBackground();
        return drawn instanceof ColorDrawable && ((ColorDrawable) drawn).getAlpha() == 255 ? ((ColorDrawable) drawn).getColor() : null;
    }

    private static String name(View view) {
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            id = "#" + view.getId();
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + text;
    }
}
