/*
 * Base for activities that open as a window filling the screen width and the height below the
 * status bar. onCreate reads the theme's activity-close animations and resizes the window. finish
 * then plays those close animations as the transition. Subclasses get enterAnimRes and exitAnimRes
 * filled only after super.onCreate.
 */
package com.jalvonex.supercarstore.activity.bottom2top;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.jalvonex.supercarstore.activity.BaseFragAct;

import app.util3.ScreenSizeUtils;

/**
 * <p>
 * [功能说明]BaseBottom2TopWindowAct
 */
public abstract class BaseBottom2TopWindowAct extends BaseFragAct {
    protected int enterAnimRes;
    protected int exitAnimRes;

    private void readAnimationStyles() {
        // This is a two-step lookup. It first gets the windowAnimationStyle resource id from the
        // theme, then reads the close animations from that style. A missing attribute yields 0.
        TypedArray typedArray = this.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowAnimationStyle
        });
        int windowAnimationStyleResId = typedArray.getResourceId(0, 0);
        // The TypedArray is recycled before the variable is reused for the second lookup.
        typedArray.recycle();
        typedArray = this.getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[]{
                android.R.attr.activityCloseEnterAnimation,
                android.R.attr.activityCloseExitAnimation
        });
        enterAnimRes = typedArray.getResourceId(0, 0);
        exitAnimRes = typedArray.getResourceId(1, 0);
        typedArray.recycle();
    }

    private void adjustWindowSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The status bar is subtracted so the window fits below it. For example, a 1920 px display
        // with a 60 px status bar gives a height of 1860.
        params.height = displayMetrics.heightPixels - ScreenSizeUtils.getStatusBarHeight();
        params.width = displayMetrics.widthPixels;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.NO_GRAVITY);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so these animations replace the default transition for
        // closing.
        overridePendingTransition(enterAnimRes, exitAnimRes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readAnimationStyles();
        adjustWindowSize();
    }
}
