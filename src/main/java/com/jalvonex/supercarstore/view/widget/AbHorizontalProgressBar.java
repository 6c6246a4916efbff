/*
 * A ProgressBar that passes the platform's horizontal bar style as its default style attribute, so
 * it draws a filling bar.
 */
package com.jalvonex.supercarstore.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal bar progress indicator.
 */
public class AbHorizontalProgressBar extends ProgressBar {
    public AbHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
