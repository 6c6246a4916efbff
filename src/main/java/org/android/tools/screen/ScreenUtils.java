/*
 * Caches the screen size and converts between dp and pixels through a shared, lazily created
 * instance. init reads the given context's display metrics into the width and height fields and
 * keeps the context, which dip2px, px2dip and dpToPx later use to read the display density. Before
 * init the size getters return 0 and the conversions have no context to read. The static layout
 * helpers and getScreenWidth(Context) work without init.
 */
package org.android.tools.screen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 屏幕尺寸的相关使用
 */

public class ScreenUtils {

    // 屏幕宽度
    private int         screenWidth  = 0;
    // 屏幕高度
    private int         screenHeight = 0;

    /**
     * Set only by init, and both conversions read the density through it on every call.
     */
    private Context     mContext;

    private static ScreenUtils utils;

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    private ScreenUtils() {
    }

    public static ScreenUtils getInstance() {
        return (utils == null) ? (utils = new ScreenUtils()) : utils;

    }

    /**
     * 初始化
     * 
     * @param context
     */
    public void init(Context context) {

        mContext = context;
        // The size is captured once here and is not refreshed if the display metrics change later,
        // for example on rotation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // 高度
        screenHeight = dm.heightPixels;
        // 宽度
        screenWidth = dm.widthPixels;
    }

    /**
     * Changes the view's existing LayoutParams in place, so the view must already have them.
     */
    static public void setLayoutSize(View view, int width, int height) {

        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
    }

    public static RelativeLayout.LayoutParams getWrapParamsForRel() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    public static RelativeLayout.LayoutParams getFullParamsForRel() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dipValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, which casts to 5.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * dip2px of the shared instance, which init must have set up.
     */
    public static int dpToPx(float dipValue) {
        return getInstance().dip2px(dipValue);
    }

    /**
     * Reads the width fresh from the given context, unlike getScreenWidth(), which returns the
     * value cached by init.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(float pxValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 15 px at density 1.5 gives 10 + 0.5, which casts to 10.
        return (int) (pxValue / scale + 0.5f);
    }
}
